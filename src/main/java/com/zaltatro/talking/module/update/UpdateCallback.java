/*
 * Receives parsed update info and copies its content and URL into the task. It then posts message
 * 0 to offer the update or message 1 to report being up to date. The update time is recorded only
 * when an update is offered.
 */
package com.zaltatro.talking.module.update;

import com.zaltatro.talking.prefs.AppPreferences;
import com.zaltatro.talking.util.AppUtils;

class UpdateCallback implements UpdateChecker.UpdateListener {
	final UpdateTask task;

	UpdateCallback(UpdateTask task) {
		this.task = task;
	}

	@Override
	public void onResult(UpdateChecker.UpdateInfo info) {
		task.content = info.getContent();
		task.url = info.getUrl();
		if (info.getVersion() == null) {
			task.handler.sendEmptyMessage(1);
		} else {
			// A forced flag wins regardless of version; otherwise, a server version of 12 against
			// an installed code of 11 gives message 0.
			int version = Integer.valueOf(info.getVersion());
			if(info.isForced() || version > AppUtils.getVersionCode(task.context)) {
				task.handler.sendEmptyMessage(0);
				AppPreferences.getPrefs().putLong("update_time",
						System.currentTimeMillis());
			} else {
				task.handler.sendEmptyMessage(1);
			}
		}
	}
}
