/*
 * Implemented by the app. pause and DownloadWorker.fail call it while holding its lock.
 */
package com.zaltatro.download;

/**
 * Hears a download's state (3 downloading, 4 stopped, 5 finished) and its failure (an HTTP status,
 * or -1 when there is none).
 */
public interface TaskListener {

	void onStateChanged(DownloadItem item, int state);

	void onError(DownloadItem item, int code);
}
