/*
 * One fetch at a time per instance. open connects and records the offset, total size and response
 * code for the worker to read. It returns a body stream that cancel can end from another thread,
 * which is why cancelled and connection are volatile.
 */
package com.zaltatro.download;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches over HttpURLConnection, asking for "Range: bytes=offset-". With autoRetry a failed
 * request is sent once more.
 */
class HttpFetcher implements Fetcher {

	/** 连接和读取超时(毫秒) **/
	private static final int TIMEOUT = 30 * 1000;

	private final boolean autoRetry;
	private volatile HttpURLConnection connection;
	private volatile boolean cancelled;
	private long offset;
	private long totalSize = -1;
	private int responseCode = -1;

	HttpFetcher(boolean autoRetry) {
		this.autoRetry = autoRetry;
	}

	@Override
	public InputStream open(String url, long offset) throws IOException {
		try {
			return connect(url, offset);
		} catch (IOException e) {
			// A cancelled fetch is not retried, and a second failure goes to the caller.
			if (!autoRetry || cancelled) throw e;
			return connect(url, offset);
		}
	}

	private InputStream connect(String url, long from) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// The connection is stored before the cancelled check, so a cancel either sees this
		// connection and disconnects it, or is seen by the check.
		connection = conn;
		if (cancelled) throw new IOException("cancelled");
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		if (from > 0) conn.setRequestProperty("Range", "bytes=" + from + "-");
		responseCode = conn.getResponseCode();
		// A range past the end is retried from 0. from is then 0, so this cannot repeat.
		if (responseCode == 416 && from > 0) {
			// 偏移量超出文件, 从头下载
			conn.disconnect();
			return connect(url, 0);
		}
		// 206 counts only for a ranged request. A 206 to a plain request, and any other code such
		// as 404, throws.
		if (responseCode == 206 && from > 0) {
			offset = from;
		} else if (responseCode == 200) {
			// The server ignored the range and sends the whole file.
			offset = 0;
		} else {
			conn.disconnect();
			throw new IOException("HTTP " + responseCode);
		}
		long length = -1;
		try {
			// A missing header makes parseLong throw, which leaves length at -1.
			length = Long.parseLong(conn.getHeaderField("Content-Length"));
		} catch (Exception ignored) {
		}
		// A request ranged from 1000 with Content-Length 4000 gives 5000; a 200 reply gives just
		// the length.
		totalSize = length < 0 ? -1 : offset + length;
		return new CancellableStream(conn.getInputStream(), this);
	}

	@Override
	public long getOffset() {
		return offset;
	}

	@Override
	public long getTotalSize() {
		return totalSize;
	}

	@Override
	public int getResponseCode() {
		return responseCode;
	}

	boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void cancel() {
		cancelled = true;
		HttpURLConnection conn = connection;
		if (conn != null) conn.disconnect();
	}
}
