/*
 * Dialog button handler that forwards a click to the ConfirmListener's onCancel, and does nothing
 * more when no listener was given.
 */
package com.zaltatro.talking.module.download;

import android.content.DialogInterface;

class CloseClickListener implements DialogInterface.OnClickListener {
	 
	CloseClickListener(AlertDialogHelper owner, AlertDialogHelper.ConfirmListener listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(listener != null) {
			listener.onCancel();
		}
	}
	
	final AlertDialogHelper owner;
	private final AlertDialogHelper.ConfirmListener listener;
	
}
