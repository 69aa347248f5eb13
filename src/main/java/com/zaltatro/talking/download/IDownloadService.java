/*
 * Operations the download service's binder offers, each keyed by URL: start a download to a file
 * path, cancel it, ask whether it runs, and read its progress.
 */
package com.zaltatro.talking.download;

import com.zaltatro.download.TaskListener;

public interface IDownloadService {
    boolean download(String url, String filePath, TaskListener listener);
    void cancel(String url);
    boolean isDownloading(String url);
    int getProgress(String url);
}
