/*
 * Turns PackageDownloader callbacks into splash-screen updates. Most of them post a code to
 * mHandler, usually after removing a pending copy, and dispatchMessage does the dialog work. File
 * progress updates the dialog and the notification directly.
 */
package com.zaltatro.talking;

import android.os.Message;

import com.zaltatro.download.DownloadItem;
import com.zaltatro.talking.download.DownloadHelper;
import com.zaltatro.talking.module.download.PackageDownloader;
import com.zaltatro.talking.module.download.PackageUrlFetcher;
import com.zaltatro.talking.util.Logger;

class UnzipDownloadListener implements PackageDownloader.DownloadCallback {
    final SplashActivity activity;

    UnzipDownloadListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.progressDialog.setProgress(0);
        activity.mHandler.sendEmptyMessage(2);
    }

    @Override
    public void onProgress(int pos) {
        Logger.debug("111", "解压进度=" + pos);
        Message msg = new Message();
        msg.what = 4;
        msg.obj = pos;
        // Dropping a queued code 4 means only the newest progress value is shown when updates
        // outrun the handler.
        activity.mHandler.removeMessages(4);
        activity.mHandler.sendMessage(msg);
    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onFinished() {
        Logger.debug("111", "解压完成");
        // Code 6 closes the dialog and notification; files are prepared before MainActivity starts
        // and the splash finishes.
        activity.mHandler.removeMessages(6);
        activity.mHandler.sendEmptyMessage(6);
        activity.downloadController.prepareFiles();
        activity.startMainActivity();
    }

    @Override
    public void onError(Exception e) {
        activity.messageDialog.showMessage(activity, "解压出错");
    }

    @Override
    public void onPackageInfo(PackageUrlFetcher.PackageInfo packageInfo) {
        activity.downloadPackage = packageInfo;
        activity.mHandler.removeMessages(0);
        activity.mHandler.sendEmptyMessage(0);
    }

    @Override
    public void onMessage(String message) {
        activity.mHandler.removeMessages(1);
        activity.mHandler.sendEmptyMessage(1);
    }

    @Override
    public void onFileProgress(DownloadItem item, int status) {
        // status 3: download in progress
        if (status == 3) {
            // Progress is in KB, like the dialog max: 5,242,880 bytes read sets progress 5120. The
            // notification instead shows DownloadHelper's progress for the URL.
            int progress = (int) (item.getHaveRead() / 1024L);
            activity.progressDialog.setProgress(progress);
            activity.notificationHelper.showProgress(activity, R.drawable.ic_launcher,
                    activity.getString(R.string.notifacation_download_file),
                    DownloadHelper.getProgress(activity.downloadPackage.getUrl()));
        }
    }

    @Override
    public void onFileStatus(DownloadItem item, int status) {
        // Any status report counts as a failure: the flag lets onResume show it after a stop, and
        // code 5 closes the dialog.
        activity.downloadFailed = true;
        activity.mHandler.removeMessages(5);
        activity.mHandler.sendEmptyMessage(5);
    }
}
