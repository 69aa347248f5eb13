/*
 * When a config update finishes, asks the main activity's handler for message 0, dropping any
 * pending one so only one waits.
 */
package com.zaltatro.talking;

import com.zaltatro.talking.module.config.ConfigUpdater;

class ScanReadyListener implements ConfigUpdater.UpdateListener {
	final MainActivity activity;

	ScanReadyListener(MainActivity mainActivity) {
		activity = mainActivity;
	}

	@Override
	public void onConfigUpdated() {
		activity.mHandler.removeMessages(0);
		activity.mHandler.sendEmptyMessage(0);
	}
}
