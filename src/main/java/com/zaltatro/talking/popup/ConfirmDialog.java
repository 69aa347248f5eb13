/*
 * Builds and shows a two-button confirm dialog that can't be cancelled, all in the constructor.
 * The buttons pass the tap to the ConfirmListener set at that moment, so setCallback must come
 * before the user taps; with no listener set, a tap only closes the dialog.
 */
package com.zaltatro.talking.popup;

import android.app.Activity;
import android.app.AlertDialog;

import com.zaltatro.talking.module.download.AlertDialogHelper;

public class ConfirmDialog {

  AlertDialogHelper.ConfirmListener callback;

  public ConfirmDialog(Activity activity, String title, String msg) {
    AlertDialog.Builder ad = new AlertDialog.Builder(activity);
    ad.setTitle(title);
    ad.setMessage(msg);
    ad.setPositiveButton("确认", new PositiveListener(this));
    ad.setNegativeButton("取消", new NegativeListener(this));
    ad.setCancelable(false);
    ad.create().show();
  }

  public void setCallback(AlertDialogHelper.ConfirmListener cb) {
    this.callback = cb;
  }

}
