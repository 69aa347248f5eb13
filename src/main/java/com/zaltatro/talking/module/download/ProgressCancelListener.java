/*
 * Cancel button handler for DownloadProgressDialog: it calls the listener's onConfirm, then sets
 * the dialog's mShowing to true so the dismiss that follows the click goes ahead and the dialog
 * closes.
 */
package com.zaltatro.talking.module.download;

import android.content.DialogInterface;

import java.lang.reflect.Field;

class ProgressCancelListener implements DialogInterface.OnClickListener {
	
	ProgressCancelListener(DownloadProgressDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(owner.listener != null) {
			owner.listener.onConfirm();
		}
		// 通过反射设置对话框的mShowing状态
		try {  
			Field field = dialog.getClass().getSuperclass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, true);
		} catch (Exception e) {  
		     e.printStackTrace();
		}
	}
	
	final DownloadProgressDialog owner;
}
