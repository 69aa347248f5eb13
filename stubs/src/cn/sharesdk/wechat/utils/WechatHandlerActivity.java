package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the share SDK's WeChat callback activity: it takes the callback intent and
 * finishes.
 */
public class WechatHandlerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("WechatHandler", "callback " + getIntent());
		finish();
	}
}
