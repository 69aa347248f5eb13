/*
 * Record store behind a download. TaskController.init queries by key and inserts, and
 * DownloadWorker calls update on every report and at the end.
 */
package com.zaltatro.download;

import java.util.List;

/**
 * Where TaskController keeps a download's record: query finds records, insert stores a new one
 * and returns its id, update rewrites the one keyed by the item's URL.
 */
public interface RetryPolicy {

	long insert(DownloadItem task);

	boolean update(DownloadItem task);

	List query(String selection, String[] selectionArgs);
}
