package com.zaltatro.download;

import java.util.List;

/**
 * Keeps no records: insert gives id 1, update changes nothing, and query gives null, so callers
 * must accept a null list.
 */
public class DefaultRetryPolicy implements RetryPolicy {
	@Override
	public long insert(DownloadItem task) {
		return 1;
	}

	@Override
	public boolean update(DownloadItem task) {
		return false;
	}

	@Override
	public List query(String selection, String[] selectionArgs) {
		return null;
	}
}
