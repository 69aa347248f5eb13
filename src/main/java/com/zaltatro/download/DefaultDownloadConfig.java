/*
 * Supplies fixed download defaults: 100 KB chunks, two threads, resumable, Wi-Fi only, no
 * auto-retry, a five-minute timeout, and always enabled.
 */
package com.zaltatro.download;

public class DefaultDownloadConfig implements DownloadConfig {

	private final int chunkSize;
	private final int threadCount;
	private final int timeoutSeconds;

	public DefaultDownloadConfig() {
		// 100 * 1024 = 102400 bytes per chunk.
		chunkSize = 100 * 1024;
		threadCount = 2;
		timeoutSeconds = 5 * 60;
	}

	@Override
	public int getChunkSize() {
		return chunkSize;
	}

	@Override
	public int getThreadCount() {
		return threadCount;
	}

	@Override
	public boolean isResumable() {
		return true;
	}

	@Override
	public boolean isMobileAllowed() {
		return false;
	}

	@Override
	public NetworkType getNetworkType() {
		return NetworkType.WIFI;
	}

	@Override
	public boolean isAutoRetry() {
		return false;
	}

	@Override
	public long getTimeoutMillis() {
		// 300 seconds times 1000L gives 300000 ms; the long literal makes the multiplication run
		// in long arithmetic.
		return timeoutSeconds * 1000L;
	}

	@Override
	public int getConcurrency() {
		// Concurrency is not kept separately; it always equals the thread count.
		return getThreadCount();
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
}
