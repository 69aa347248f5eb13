package com.zaltatro.download;

import java.util.List;

/**
 * Never retries, gives a delay of 1, and resolves hosts to null, so callers must accept a null
 * list.
 */
public class DefaultRetryPolicy implements RetryPolicy {
	@Override
	public long getRetryDelay(DownloadItem task) {
		return 1;
	}

	@Override
	public boolean shouldRetry(DownloadItem task) {
		return false;
	}

	@Override
	public List resolveHosts(String fileId, String[] hosts) {
		return null;
	}
}
