/*
 * Passes the dialog's confirm button to the ConfirmDialog callback's onConfirm, if a callback is
 * set at tap time.
 */
package com.zaltatro.talking.popup;

import android.content.DialogInterface;

class PositiveListener implements DialogInterface.OnClickListener {

  final ConfirmDialog dialog;

  PositiveListener(ConfirmDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // this.dialog is the ConfirmDialog, not the DialogInterface parameter with the same name.
    if (this.dialog.callback != null) {
      this.dialog.callback.onConfirm();
    }
  }

}
