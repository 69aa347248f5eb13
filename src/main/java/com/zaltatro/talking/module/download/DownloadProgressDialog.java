/*
 * Wraps a non-cancelable horizontal ProgressDialog with two buttons whose handlers report to a
 * ConfirmListener. The handlers set the dialog's hidden mShowing flag, so the dismiss that follows
 * a click either goes ahead or is skipped. forceDismiss resets that flag so the dialog can always
 * be closed.
 */
package com.zaltatro.talking.module.download;

import android.app.ProgressDialog;
import android.content.Context;

import com.zaltatro.talking.R;

import java.lang.reflect.Field;

public class DownloadProgressDialog {
	
	public DownloadProgressDialog(Context context) {
		dialog = new ProgressDialog(context);
		dialog.setTitle(R.string.app_name);
		dialog.setIcon(R.drawable.ic_launcher);
		dialog.setCancelable(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setButton(context.getResources().getString(R.string.downloading_cancel), new ProgressCancelListener(this));
		dialog.setButton2(context.getResources().getString(R.string.downloading_hide), new ProgressHideListener(this));
	}
	
	public void setMessage(String message) {
		dialog.setMessage(message);
	}
	
	public void show() {
		dialog.show();
	}
	
	public void forceDismiss() {
		try {
			// ProgressDialog's grandparent is Dialog, which declares mShowing. Setting it to true
			// lets dismiss run even after the hide button left it false.
			Field field = dialog.getClass().getSuperclass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, true);
			dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setProgress(int progress) {
		dialog.setProgress(progress);
	}
	
	public void setMax(int max) {
		dialog.setMax(max);
	}
	
	public void setListener(AlertDialogHelper.ConfirmListener listener) {
		this.listener = listener;
	}
	
	AlertDialogHelper.ConfirmListener listener;
	private ProgressDialog dialog;
}
