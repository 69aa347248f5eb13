/*
 * Hide button handler for DownloadProgressDialog: it calls the listener's onCancel and sets
 * mShowing to false. The dismiss that follows the click is then skipped, and the dialog stays on
 * screen until forceDismiss.
 */
package com.zaltatro.talking.module.download;

import android.content.DialogInterface;

import java.lang.reflect.Field;

class ProgressHideListener implements DialogInterface.OnClickListener {
	
	ProgressHideListener(DownloadProgressDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(owner.listener != null) {
			owner.listener.onCancel();
		}
		try {  
			Field field = dialog.getClass().getSuperclass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			field.set(dialog, false);
		} catch (Exception e) {  
		     e.printStackTrace();
		}
	}
	
	final DownloadProgressDialog owner;
}
