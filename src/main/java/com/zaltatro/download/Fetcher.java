package com.zaltatro.download;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a download's data from a byte offset.
 */
interface Fetcher {

	/**
	 * Returns the body from offset on, or from 0 when the server sends the whole file.
	 */
	InputStream open(String url, long offset) throws IOException;

	/** 数据的起始位置: 请求的偏移量, 服务器返回整个文件时为0 **/
	long getOffset();

	/** 文件总大小, 未知时为-1 **/
	long getTotalSize();

	/** 最后一次HTTP响应码, 没有响应时为-1 **/
	int getResponseCode();

	/**
	 * Aborts the connection; a read in progress ends.
	 */
	void cancel();
}
