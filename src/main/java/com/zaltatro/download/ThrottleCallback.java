/*
 * Reacts to each written batch by adding its bytes to the task's progress tracker and updating the
 * task's downloaded size. It then dispatches status 3 through the owning thread whenever the
 * tracker says a notification is due.
 */
package com.zaltatro.download;

/**
 * 数据写入磁盘后更新任务进度
 */
class ThrottleCallback implements StreamWriter.WriteListener {
	final DownloadThread owner;

	ThrottleCallback(DownloadThread owner) {
		this.owner = owner;
	}

	@Override
	public void onBytesWritten(long bytesWritten) {
		ProgressTracker progressTracker = owner.task.getProgressTracker();
		progressTracker.addBytes(bytesWritten);
		if (owner.task instanceof ThrottledTask) {
			ThrottledTask throttledTask = (ThrottledTask) owner.task;
			// A throttled task counts as done up to the end of its current block, capped at the
			// file size. Example: block index 2, block size 1000, file size 2500 gives 3000, which
			// is capped to 2500.
			long chunkStart = (throttledTask.getBlockIndex() + 1) * throttledTask.getBlockSize();
			chunkStart = chunkStart >= throttledTask.getFileSize() ? throttledTask.getFileSize() : chunkStart;
			throttledTask.setDownloadedSize(chunkStart);
		} else {
			owner.task.addDownloadedSize(bytesWritten);
		}
		if (progressTracker.shouldNotify()) {
			owner.dispatch(owner.task, 3);
		}
	}
}
