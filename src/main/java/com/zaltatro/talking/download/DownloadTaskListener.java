/*
 * Per-download listener that DownloadManager attaches to each controller. Each event first goes to
 * the base SimpleTaskListener. Errors and state ids 4 and 5 then drop the URL from the manager's
 * task map, and finally the event goes on to the caller's optional callback.
 */
package com.zaltatro.talking.download;

import com.zaltatro.download.DownloadItem;
import com.zaltatro.download.SimpleTaskListener;

public class DownloadTaskListener extends SimpleTaskListener {

    private DownloadManager manager;
    private com.zaltatro.download.TaskListener callback;

    public DownloadTaskListener(DownloadManager manager) {
        this.manager = manager;
    }

    public void setCallback(com.zaltatro.download.TaskListener listener) {
        this.callback = listener;
    }

    @Override
    public void onStateChanged(DownloadItem ctx, int id) {
        super.onStateChanged(ctx, id);
        if (id == 5 || id == 4) {
            // Removal comes before the callback, so isDownloading already reads false when the
            // caller hears of the change.
            removeTask(ctx);
        }
        if(null != callback) {
            callback.onStateChanged(ctx, id);
        }
    }

    @Override
    public void onError(DownloadItem ctx, int id) {
        super.onError(ctx, id);
        removeTask(ctx);
        if(null != callback) {
            callback.onError(ctx, id);
        }
    }

    private void removeTask(DownloadItem item) {
        String url = item.getUrl();
        manager.removeTask(url);
    }

}
