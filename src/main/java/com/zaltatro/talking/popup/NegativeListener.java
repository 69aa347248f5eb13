/*
 * Passes the dialog's cancel button to the ConfirmDialog callback's onCancel, if a callback is set
 * at tap time.
 */
package com.zaltatro.talking.popup;

import android.content.DialogInterface;

class NegativeListener implements DialogInterface.OnClickListener {

  final ConfirmDialog dialog;

  NegativeListener(ConfirmDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (this.dialog.callback != null) {
      this.dialog.callback.onCancel();
    }
  }

}
