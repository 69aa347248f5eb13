/*
 * TaskController.setConfig copies these into the settings once. getTimeoutMillis becomes the delay
 * between retries; HttpFetcher uses its own fixed connection timeout.
 */
package com.zaltatro.download;

/**
 * Download options, copied into DownloadSettings by TaskController.setConfig.
 */
public interface DownloadConfig {

	int getChunkSize();

	int getThreadCount();

	boolean isResumable();

	boolean isMobileAllowed();

	NetworkType getNetworkType();

	boolean isAutoRetry();

	long getTimeoutMillis();

	int getConcurrency();

	/** 当前是否可以下载 **/
	boolean isEnabled();
}
