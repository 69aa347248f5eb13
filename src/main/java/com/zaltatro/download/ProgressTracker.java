/*
 * Per-item gate for progress reports. start seeds the done and total counts, addBytes grows the
 * done count, and shouldNotify answers yes only when the whole percent has changed.
 */
package com.zaltatro.download;

/**
 * Counts a download's bytes in TransferStats and allows a progress report once per whole percent
 * (every time when the size is unknown).
 */
class ProgressTracker {

	private final TransferStats stats = new TransferStats();
	/** 上次通知时的百分比 **/
	private int lastPercent;

	void start(long bytesDone, long bytesTotal) {
		stats.setBytesDone(bytesDone);
		stats.setBytesTotal(bytesTotal);
		// Seeding lastPercent means a download resumed at 40% first reports at 41%.
		lastPercent = percent();
	}

	void addBytes(long bytes) {
		stats.setBytesDone(stats.getBytesDone() + bytes);
	}

	boolean shouldNotify() {
		int percent = percent();
		if (percent >= 0 && percent == lastPercent) return false;
		lastPercent = percent;
		stats.setLastUpdate(System.currentTimeMillis());
		return true;
	}

	/**
	 * -1 when the size is unknown.
	 */
	private int percent() {
		long total = stats.getBytesTotal();
		// Integer division: 2550 of 10000 gives 25.
		return total > 0 ? (int) (stats.getBytesDone() * 100 / total) : -1;
	}
}
