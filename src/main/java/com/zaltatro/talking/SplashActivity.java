/*
 * Splash screen that makes sure the image package is downloaded and unpacked before MainActivity
 * opens. Work steps run through workHandler into handleWork. UnzipDownloadListener posts numeric
 * codes to mHandler that match the cases of dispatchMessage, where the dialogs and the
 * notification change. The usual path is step 1, package info (code 7, then 0), confirm, download,
 * unzip (codes 2 and 4) and then MainActivity; a file that is already complete skips to unzip
 * through code 3.
 */
package com.zaltatro.talking;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.zaltatro.talking.common.WorkActivity;
import com.zaltatro.talking.db.DownloadDao;
import com.zaltatro.talking.download.DownloadHelper;
import com.zaltatro.talking.module.download.AlertDialogHelper;
import com.zaltatro.talking.module.download.DownloadNotifier;
import com.zaltatro.talking.module.download.DownloadProgressDialog;
import com.zaltatro.talking.module.download.LoadingDialog;
import com.zaltatro.talking.module.download.PackageDownloader;
import com.zaltatro.talking.module.download.PackageUrlFetcher;
import com.zaltatro.talking.prefs.AppPreferences;
import com.zaltatro.talking.util.AppUtils;
import com.zaltatro.talking.util.NetworkUtils;
import com.zaltatro.talking.util.StoragePaths;

public class SplashActivity extends WorkActivity {

    /**
     * Work-step codes for handleWork: 1 decides what to do next, 2 starts unzipping.
     */
    private final int firstStepCode = 1;

    private final int secondStepCode = 2;

    private LoadingDialog loadingDialog;

    DownloadProgressDialog progressDialog;

    AlertDialogHelper messageDialog;

    DownloadNotifier notificationHelper;

    PackageDownloader downloadController;

    /**
     * Filled by UnzipDownloadListener.onPackageInfo before code 0 reaches dispatchMessage;
     * checkAndDownload and startDownload read it, so they run only after that.
     */
    PackageUrlFetcher.PackageInfo downloadPackage;

    /**
     * True between onStop and the next onResume. Case 5 holds back the failure dialog while it is
     * set, and onResume shows it on return.
     */
    private boolean wasStopped = false;

    /**
     * Set by any download status report and not cleared in this class, so each return after a stop
     * shows the failure message again.
     */
    boolean downloadFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        loadingDialog = new LoadingDialog(this);
        progressDialog = new DownloadProgressDialog(this);
        messageDialog = new AlertDialogHelper();
        notificationHelper = new DownloadNotifier();

        downloadController = new PackageDownloader(SplashActivity.this);
        // The callback has to be in place before step 1 asks for package info or unzipping starts.
        downloadController.setCallback(downloadListener);

        // The splash image is made visible only when the package is not yet downloaded; otherwise
        // step 1 opens MainActivity at once.
        if (!downloadController.isDownloaded()) {
            findViewById(R.id.splash).setVisibility(View.VISIBLE);
        }

        workHandler.sendEmptyMessage(firstStepCode);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wasStopped) {
            wasStopped = false;
            if (downloadFailed) {
                messageDialog.showMessage(SplashActivity.this,
                        getString(R.string.downloading_fail));
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        wasStopped = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void handleWork(Message msg) {
        switch (msg.what) {
            case firstStepCode:
                // Already downloaded: open MainActivity. Complete but not unpacked: code 3 opens
                // the unzip dialog and queues step 2. Otherwise code 7 shows the loading dialog
                // while package info is requested, and the answer comes back as code 0 or 1.
                if (downloadController.isDownloaded()) {
                    startMainActivity();
                } else if (downloadController.isComplete()) {
                    this.mHandler.removeMessages(3);
                    this.mHandler.sendEmptyMessage(3);
                } else {
                    this.mHandler.removeMessages(7);
                    this.mHandler.sendEmptyMessage(7);
                    downloadController.requestPackageInfo();
                }
                break;
            case secondStepCode:
                downloadController.startUnzip();
                break;
            default:
                break;
        }
    }

    final void startMainActivity() {
        // Also called from UnzipDownloadListener.onFinished; starting the activity and finishing
        // this one are posted to the UI thread.
        runOnUiThread(new StartMainRunnable(this));
    }

    /**
     * Checks run in order. A download already running for this URL reopens the progress dialog
     * without asking. Next come storage, network and free space, where each failure ends in a
     * message. Only then does a confirm dialog show the bytes still to fetch.
     */
    private void checkAndDownload() {
        if (DownloadHelper.isDownloading(downloadPackage.getUrl())) {
            startDownload();
        } else if (!StoragePaths.isStorageMounted()) {
            String message = getString(R.string.sdcard_no_available);
            messageDialog.showMessage(SplashActivity.this, message);
        } else if (!NetworkUtils.isNetworkAvailable(SplashActivity.this)) {
            String message = getString(R.string.network_not_available);
            messageDialog.showMessage(SplashActivity.this, message);
        } else {
            // Needed space in MB is 2.5 times the package size in MB: a 10,485,760-byte package is
            // 10 MB and needs 25, shown as 25M when space is short.
            int needSize = (int) ((downloadPackage.getFileSize() / 1024 / 1024) * 2.5);
            if (!StoragePaths.hasEnoughSpace(needSize)) {
                String message = getString(R.string.sdcard_has_no_enough_space);
                messageDialog.showMessage(SplashActivity.this, message + needSize + "M");
            } else {
                String message;
                // The preference flag picks update wording or first-download wording.
                if (AppPreferences.getPrefs().isImgPackageUpdate()) {
                    message = getString(R.string.update_download_message,
                            AppUtils.formatSize(downloadPackage.getFileSize()
                                    - DownloadDao.getHaveReadByKey(downloadPackage.getUrl())));
                } else {
                    message = getString(R.string.ready_download_message,
                            AppUtils.formatSize(downloadPackage.getFileSize()
                                    - DownloadDao.getHaveReadByKey(downloadPackage.getUrl())));
                }
                messageDialog.showConfirm(SplashActivity.this, message, confirmListener);
            }
        }
    }

    final void startDownload() {
        // Max and progress are in KB, matching onFileProgress, which reports bytes read divided by
        // 1024.
        progressDialog.setMax(downloadPackage.getFileSize() / 1024);
        progressDialog.setMessage(getString(
                R.string.downloading_message,
                AppUtils.formatSize(downloadPackage.getFileSize())));
        progressDialog.setProgress(0);
        progressDialog.show();
        progressDialog.setListener(exitListener);
        downloadController.downloadPackage(downloadPackage);
    }

    @Override
    protected void dispatchMessage(Message msg) {
        switch (msg.what) {
            // package info received
            case 0:
                loadingDialog.dismissIfShowing();
                checkAndDownload();
                break;
            // package info request failed
            case 1:
                loadingDialog.dismissIfShowing();
                String message = getString(R.string.get_image_package_url_fail_message);
                messageDialog.showMessage(SplashActivity.this, message);
                break;
            // download finished, unzipping follows
            case 2:
                // Sent by onStart: the dialog already on screen switches to a 0 to 100 scale for
                // unzipping.
                progressDialog.setMessage(getString(R.string.unzip_file_message));
                progressDialog.setMax(100);
                break;
            // package already downloaded, start unzipping
            case 3:
                progressDialog.setMax(100);
                progressDialog.setMessage(getString(R.string.unzip_file_message));
                progressDialog.setProgress(0);
                progressDialog.show();
                progressDialog.setListener(exitListener);
                // Step 2 calls downloadController.startUnzip() through handleWork.
                workHandler.sendEmptyMessage(secondStepCode);
                break;
            // unzip progress
            case 4:
                // onProgress boxes the value into msg.obj.
                int progress = (Integer) msg.obj;
                notificationHelper.showProgress(this, R.drawable.ic_launcher,
                        getString(R.string.notifacation_unzip_file), progress);
                progressDialog.setProgress(progress);
                break;
            // download failed
            case 5:
                progressDialog.forceDismiss();
                notificationHelper.cancel();
                // While the activity is stopped the message waits for onResume, which checks
                // downloadFailed.
                if (!wasStopped) {
                    messageDialog.showMessage(SplashActivity.this,
                            getString(R.string.downloading_fail));
                }
                break;
            // unzip finished
            case 6:
                progressDialog.forceDismiss();
                notificationHelper.cancel();
                break;
            // requesting package info
            case 7:
                loadingDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Field initializers run when the activity object is built, before onCreate, so
     * downloadListener exists when onCreate hands it to the downloader.
     */
    private AlertDialogHelper.ConfirmListener confirmListener = new SplashDialogListener(this);

    private AlertDialogHelper.ConfirmListener exitListener = new SplashExitListener(this);

    private PackageDownloader.DownloadCallback downloadListener = new UnzipDownloadListener(this);
}
