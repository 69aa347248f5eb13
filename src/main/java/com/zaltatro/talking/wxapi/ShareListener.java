/*
 * Receives share SDK callbacks. Each one creates a handler on the main looper of the platform's
 * context and posts a message with the platform object and a code. The codes are 1 for success, 2
 * for failure and 3 for cancel. The handler turns four known platform names into Chinese display
 * names, leaves other names as they are, and shows a success, failure or cancel toast with the
 * application context.
 */
package com.zaltatro.talking.wxapi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.WeiboActionListener;

import com.zaltatro.talking.app.TalkingApplication;

import java.util.HashMap;

public class ShareListener implements WeiboActionListener {

	Handler handler;

	@Override
	public void onComplete(AbstractWeibo weibo, int action, HashMap res) {
		Log.d("xhc", res.toString());
		// Posting to the main looper lets the toast run on the UI thread whatever thread the SDK
		// calls back on.
		handler = new ShareHandler(weibo.getContext().getMainLooper());
		Message msg = Message.obtain();
		msg.obj = weibo;
		msg.what = 1;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(AbstractWeibo weibo, int action, Throwable t) {
		t.printStackTrace();
		handler = new ShareHandler(weibo.getContext().getMainLooper());
		Message msg = Message.obtain();
		msg.obj = weibo;
		msg.what = 2;
		handler.sendMessage(msg);
		// This extra empty message has no obj, so handleMessage skips it and only one failure
		// toast appears.
		handler.sendEmptyMessage(2);

	}

	@Override
	public void onCancel(AbstractWeibo weibo, int action) {
		handler = new ShareHandler(weibo.getContext().getMainLooper());
		Message msg = Message.obtain();
		msg.obj = weibo;
		msg.what = 3;
		handler.sendMessage(msg);
		// Same as the error path: the empty message is ignored and one cancel toast appears.
		handler.sendEmptyMessage(3);
	}

	public class ShareHandler extends Handler {

		public ShareHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			AbstractWeibo weibo = (AbstractWeibo) msg.obj;
			// Messages without a platform object produce no toast.
			if (weibo != null) {
				String name = weibo.getName();
				if (name.equals("SinaWeibo")) {
					name = "新浪微博";
				} else if (name.equals("TencentWeibo")) {
					name = "腾讯微博";
				} else if (name.equals("Wechat")) {
					name = "微信";
				} else if (name.equals("WechatMoments")) {
					name = "朋友圈";
				}

				switch (msg.what) {
				case 1:
					Toast.makeText(TalkingApplication.getContext(),
							name + "分享成功！", Toast.LENGTH_LONG).show();
					break;
				case 2:
					Toast.makeText(TalkingApplication.getContext(),
							name + "分享失败！", Toast.LENGTH_LONG).show();
					break;
				case 3:
					Toast.makeText(TalkingApplication.getContext(),
							name + "取消分享！", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		}
	}

}
