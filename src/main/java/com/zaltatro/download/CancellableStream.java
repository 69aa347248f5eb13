/*
 * HttpFetcher.connect wraps each response body in this, so every read depends on that fetcher's
 * cancelled flag.
 */
package com.zaltatro.download;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Fails every read once its fetcher is cancelled, so a read that was already waiting for data is
 * the last one.
 */
class CancellableStream extends FilterInputStream {
	final HttpFetcher fetcher;

	CancellableStream(InputStream in, HttpFetcher fetcher) {
		super(in);
		this.fetcher = fetcher;
	}

	@Override
	public int read() throws IOException {
		// The flag is checked before delegating. A read already blocked inside super is ended by
		// the disconnect in HttpFetcher.cancel, not by this check.
		if (fetcher.isCancelled()) throw new IOException("cancelled");
		return super.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (fetcher.isCancelled()) throw new IOException("cancelled");
		return super.read(b, off, len);
	}
}
