/*
 * Shows modal dialogs titled with the app name: a message whose close button finishes the
 * activity, and a confirmation whose two buttons forward to a ConfirmListener.
 */
package com.zaltatro.talking.module.download;

import android.app.Activity;
import android.app.AlertDialog;

import com.zaltatro.talking.R;

public class AlertDialogHelper {
	
	public void showMessage(Activity activity, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.app_name);
		builder.setMessage(message);
		builder.setPositiveButton(activity.getString(R.string.close), new ExitClickListener(this, activity));
		// Not cancelable, so the back key cannot bypass the close button.
		builder.setCancelable(false);
		builder.create().show();
	}
	
	public void showConfirm(Activity activity, String message, ConfirmListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.app_name);
		builder.setPositiveButton("确认", new ConfirmClickListener(this, listener));
		// Both buttons close the dialog; the listener decides what each choice does.
		builder.setNegativeButton("关闭应用软件", new CloseClickListener(this, listener));
		builder.setCancelable(false);
		builder.setMessage(message);
		builder.create().show();
	}

	public interface ConfirmListener {
		
		public void onConfirm();
		
		public void onCancel();
		
	}

}
