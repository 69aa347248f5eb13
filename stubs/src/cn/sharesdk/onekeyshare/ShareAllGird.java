package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.WeiboActionListener;

import java.util.HashMap;

/**
 * Stand-in for the share SDK's share panel. It shows the intent's title and text with four
 * platforms and a cancel button, and reports the choice to the class named by the intent's
 * "callback" extra. It posts nothing anywhere.
 */
public class ShareAllGird {
	public static final int ACTION_SHARE = 9;
	static final String[] PLATFORMS = { "Wechat", "WechatMoments", "SinaWeibo", "TencentWeibo" };
	static final String[] FIELDS = { "title", "titleUrl", "text", "url", "comment", "site", "siteUrl" };

	private Context context;
	private AlertDialog dialog;

	public ShareAllGird(Context context) {
		this.context = context;
	}

	public void show(Intent intent) {
		HashMap fields = new HashMap();
		for (int i = 0; i < FIELDS.length; i++) {
			if (intent.hasExtra(FIELDS[i])) {
				fields.put(FIELDS[i], intent.getStringExtra(FIELDS[i]));
			}
		}
		WeiboActionListener callback = createCallback(intent.getStringExtra("callback"));
		String platform = intent.getStringExtra("platform");
		if (platform != null) {
			share(platform, fields, callback);
			return;
		}
		TextView text = new TextView(context);
		text.setText(intent.getStringExtra("text"));
		PanelListener listener = new PanelListener(fields, callback);
		dialog = new AlertDialog.Builder(context)
				.setTitle(intent.getStringExtra("title"))
				.setView(text)
				.setItems(PLATFORMS, listener)
				.setNegativeButton("取消", listener)
				.create();
		dialog.show();
	}

	public void finish() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	void share(String platform, HashMap fields, WeiboActionListener callback) {
		AbstractWeibo weibo = new AbstractWeibo(context, platform);
		if (callback == null) {
			return;
		}
		if (!AbstractWeibo.isStarted()) {
			callback.onError(weibo, ACTION_SHARE, new IllegalStateException("SDK not started"));
		} else if (indexOf(platform) < 0) {
			callback.onError(weibo, ACTION_SHARE, new IllegalArgumentException("unknown platform " + platform));
		} else {
			callback.onComplete(weibo, ACTION_SHARE, fields);
		}
	}

	private static int indexOf(String platform) {
		for (int i = 0; i < PLATFORMS.length; i++) {
			if (PLATFORMS[i].equals(platform)) {
				return i;
			}
		}
		return -1;
	}

	private static WeiboActionListener createCallback(String className) {
		try {
			return (WeiboActionListener) Class.forName(className).newInstance();
		} catch (Exception e) {
			return null;
		}
	}

	private class PanelListener implements DialogInterface.OnClickListener {
		private HashMap fields;
		private WeiboActionListener callback;

		PanelListener(HashMap fields, WeiboActionListener callback) {
			this.fields = fields;
			this.callback = callback;
		}

		@Override
		public void onClick(DialogInterface d, int which) {
			if (which >= 0) {
				share(PLATFORMS[which], fields, callback);
			} else if (callback != null) {
				callback.onCancel(new AbstractWeibo(context, ""), ACTION_SHARE);
			}
			d.dismiss();
		}
	}
}
