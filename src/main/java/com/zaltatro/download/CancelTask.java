/*
 * DownloadWorker.halt starts this on a new thread, so the cancel and setStopped calls, which can
 * block, never stall the thread that called halt.
 */
package com.zaltatro.download;

/**
 * Cancels a worker's fetch and stops its writer away from the caller's thread. Both can wait: a
 * stalled read holds the connection's stream until data or the read timeout comes, and
 * StreamWriter.setStopped waits for the listener's lock, which a progress report holds while the
 * app's callbacks run (and those may need a lock the caller holds, as DownloadManager.cancel holds
 * its task map).
 */
class CancelTask implements Runnable {
	final DownloadThread worker;

	CancelTask(DownloadThread worker) {
		this.worker = worker;
	}

	@Override
	public void run() {
		// The fetch is cancelled first, so a blocked read ends before the writer is stopped.
		worker.cancel();
		worker.writer.setStopped(true);
	}
}
