/*
 * Gives ThrottleCallback the block position and sizes it needs to set the downloaded size.
 */
package com.zaltatro.download;

/**
 * A task downloaded in blocks, whose progress ThrottleCallback moves a whole block at a time.
 */
interface ThrottledTask {

	int getBlockIndex();

	long getBlockSize();

	long getFileSize();

	void setDownloadedSize(long downloadedSize);
}
