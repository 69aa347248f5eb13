/*
 * Answers the exit prompt on the progress dialog. Confirming cancels the download and any unzip,
 * clears the notification and closes the splash; cancelling moves the task to the background.
 */
package com.zaltatro.talking;

import com.zaltatro.talking.download.DownloadHelper;
import com.zaltatro.talking.module.download.AlertDialogHelper;

class SplashExitListener implements AlertDialogHelper.ConfirmListener {
    final SplashActivity activity;

    SplashExitListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        // Null when only unzipping was started through code 3.
        if (activity.downloadPackage != null) {
            DownloadHelper.cancel(activity.downloadPackage.getUrl());
        }
        activity.downloadController.cancelUnzip();
        activity.notificationHelper.cancel();
        activity.finish();
    }

    @Override
    public void onCancel() {
        activity.moveTaskToBack(true);
    }
}
