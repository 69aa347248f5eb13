package com.zaltatro.download;

import java.util.List;

/**
 * Where TaskController keeps a download's record: resolveHosts queries records, getRetryDelay
 * stores a new one and returns its id, shouldRetry updates the one keyed by the item's URL.
 */
public interface RetryPolicy {

	long getRetryDelay(DownloadItem task);

	boolean shouldRetry(DownloadItem task);

	List resolveHosts(String selection, String[] selectionArgs);
}
