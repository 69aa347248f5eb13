/*
 * On confirm, opens the task's update URL with an ACTION_VIEW intent started from the task's
 * context. Cancel does nothing.
 */
package com.zaltatro.talking.module.update;

import android.content.Intent;
import android.net.Uri;

import com.zaltatro.talking.module.download.AlertDialogHelper;

class UpdateDialogListener implements AlertDialogHelper.ConfirmListener {

	final UpdateTask.UpdateHandler handler;

	UpdateDialogListener(UpdateTask.UpdateHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onConfirm() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(handler.task.url));
		handler.task.context.startActivity(intent);

	}

	@Override
	public void onCancel() {

	}


}
