/*
 * Answers the download confirm dialog from checkAndDownload: confirming starts the download with
 * its progress dialog, and cancelling closes the splash screen.
 */
package com.zaltatro.talking;

import com.zaltatro.talking.module.download.AlertDialogHelper;

class SplashDialogListener implements AlertDialogHelper.ConfirmListener {
    final SplashActivity activity;

    SplashDialogListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.startDownload();
    }

    @Override
    public void onCancel() {
        activity.finish();
    }
}
