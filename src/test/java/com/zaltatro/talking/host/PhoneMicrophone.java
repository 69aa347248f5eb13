package com.zaltatro.talking.host;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The phone's microphone for one recording (8 kHz mono): blocks each read until its samples have
 * been spoken, as a real microphone does, then hears what was said and quiet after it. A busy one
 * (held by another app) fails reads.
 */
public class PhoneMicrophone implements ShadowAudioRecord.AudioRecordSource {
	private final short[] said;
	private final boolean busy;
	private long start;
	private int at;

	public PhoneMicrophone(short[] said, boolean busy) {
		this.said = said;
		this.busy = busy;
	}

	@Override
	public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
		if (busy) {
			throw new IllegalStateException("microphone in use by another app");
		}
		start = start == 0 ? System.currentTimeMillis() : start;
		try {
			Thread.sleep(Math.max(0, start + (at + size) / 8 - System.currentTimeMillis()));
		} catch (InterruptedException e) {
			return 0;
		}
		for (int i = 0; i < size; i++) {
			data[offset + i] = at + i < said.length ? said[at + i] : 0;
		}
		at += size;
		return size;
	}
}
