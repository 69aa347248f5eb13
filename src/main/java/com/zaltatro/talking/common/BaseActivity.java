package com.zaltatro.talking.common;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;

/**
 * Base for the app's screens. It sets the orientation and can hide the title bar and status bar
 * before subclasses set their content.
 */
public abstract class BaseActivity extends Activity {
	public Handler mHandler = new ActivityHandler(this);

	protected void dispatchMessage(Message msg) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(getScreenOrientation());
		if (isFullScreen()) {
			// requestWindowFeature must run before setContentView, so subclasses must set their
			// layout only after calling super.onCreate.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
	protected boolean isFullScreen() {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	protected int getScreenOrientation(){
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}
}
