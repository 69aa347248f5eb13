/*
 * Android service that owns one DownloadManager, created in onCreate, and exposes it through a
 * local Binder implementing IDownloadService. Each binder call forwards straight to the manager.
 * onBind returns the same binder instance for every bind, and onDestroy cancels all downloads.
 */
package com.zaltatro.talking.download;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zaltatro.download.TaskListener;
import com.zaltatro.talking.common.BaseService;

public class DownloadService extends BaseService {
    private IBinder binder = new DownloadBinder();
    private DownloadManager downloadManager;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        this.downloadManager = new DownloadManager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancelAll returns at once, and the cancelling runs on its own thread after the service
        // is gone.
        downloadManager.cancelAll();
    }

    class DownloadBinder extends Binder implements IDownloadService {

        @Override
        public boolean download(String url, String filePath, TaskListener listener) {
            return downloadManager.download(url, filePath, listener);
        }

        @Override
        public void cancel(String url) {
            downloadManager.cancel(url);
        }

        @Override
        public boolean isDownloading(String url) {
            return downloadManager.isDownloading(url);
        }

        @Override
        public int getProgress(String url) {
            return downloadManager.getProgress(url);
        }
    }
}
