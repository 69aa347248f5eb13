/*
 * Dialog button handler that forwards a click to the ConfirmListener's onConfirm; with a null
 * listener, the click only closes the dialog.
 */
package com.zaltatro.talking.module.download;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
	 
	ConfirmClickListener(AlertDialogHelper owner, AlertDialogHelper.ConfirmListener listener) {
		this.owner = owner;
		this.listener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(listener != null) {
			listener.onConfirm();
		}
	}
 
	private final AlertDialogHelper.ConfirmListener listener;
	final AlertDialogHelper owner;
}
