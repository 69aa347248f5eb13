/*
 * Modal, non-cancelable loading dialog titled with the app name and showing a fixed message.
 */
package com.zaltatro.talking.module.download;

import android.app.ProgressDialog;
import android.content.Context;

import com.zaltatro.talking.R;

public class LoadingDialog {
	
	public LoadingDialog(Context context) {
		dialog = new ProgressDialog(context);
		dialog.setTitle(R.string.app_name);
		dialog.setIcon(R.drawable.ic_launcher);
		dialog.setMessage(context.getResources().getString(R.string.loading_dialog_message));
		dialog.setCancelable(false);
	}
	
	public void show() {
		dialog.show();
	}
	
	public void dismissIfShowing() {
		// Checking first makes the call harmless when the dialog was never shown or is already
		// gone.
		if(dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private ProgressDialog dialog;
	
}
