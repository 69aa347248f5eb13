/*
 * Accumulates bytes in an array that grows on demand. StreamWriter uses it to gather reads into
 * batches of at least one buffer size.
 */
package com.zaltatro.download;

/**
 * A simple growable buffer
 *
 */
public final class GrowableBuffer {

	public GrowableBuffer(final int capacity) {
		if (capacity < 0) {
			throw new IllegalArgumentException("Buffer capacity may not be negative");
		}
		this.buffer = new byte[capacity];
	}

	private void grow(final int required) {
		// Capacity doubles, or jumps straight to the required size if that is larger. Example:
		// capacity 16384 with 20000 needed gives 32768. A capacity of 0 grows to exactly the
		// required size.
		final int newcapacity = Math.max(buffer.length << 1, required);
		final byte[] newbuffer = new byte[newcapacity];
		System.arraycopy(buffer, 0, newbuffer, 0, length);
		this.buffer = newbuffer;
	}

	public void append(final byte[] b, final int off, final int len) {
		// A null array is ignored rather than rejected.
		if (b == null) {
			return;
		}
		// The check on (off + len) < 0 catches int overflow of the end index.
		if (off < 0 || off > b.length || len < 0 || (off + len) < 0 || (off + len) > b.length) {
			throw new IndexOutOfBoundsException();
		}
		if (len == 0) {
			return;
		}
		final int newlen = length + len;
		if (newlen > buffer.length) {
			grow(newlen);
		}
		System.arraycopy(b, off, buffer, length, len);
		length = newlen;
	}

	public void reset() {
		// Only the length is cleared, so the array keeps its capacity for the next batch.
		length = 0;
	}

	public byte[] toByteArray() {
		final byte[] b = new byte[length];
		if (length > 0) {
			System.arraycopy(buffer, 0, b, 0, length);
		}
		return b;
	}

	public int size() {
		return length;
	}

	private int length;
	private byte[] buffer;

}
