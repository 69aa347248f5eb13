/*
 * Close button handler for showMessage: it dismisses the dialog and then finishes the activity the
 * dialog was shown over.
 */
package com.zaltatro.talking.module.download;

import android.app.Activity;
import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
	 
	ExitClickListener(AlertDialogHelper owner, Activity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
 
	private final Activity activity;
	final AlertDialogHelper owner;
}
