/*
 * Callback a StreamWriter can hand its written byte counts to.
 */
package com.zaltatro.download;

/**
 * Counts bytes written by a StreamWriter.
 */
interface ByteCounter {
	void add(long count);
}
