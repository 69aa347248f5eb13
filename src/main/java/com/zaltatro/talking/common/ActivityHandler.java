package com.zaltatro.talking.common;

import android.os.Handler;
import android.os.Message;

/**
 * Passes messages on mHandler to the owning activity's dispatchMessage.
 */
class ActivityHandler extends Handler {
	final BaseActivity activity;

	ActivityHandler(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		activity.dispatchMessage(msg);
	}
}
