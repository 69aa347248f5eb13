/*
 * Base for worker threads that download one DownloadItem. The thread writes through a
 * StreamWriter, reports state changes to a TaskListener, and asks a TaskController to pause,
 * resume or wait for the network. Once cancel is called, no further states are dispatched.
 */
package com.zaltatro.download;

abstract class DownloadThread extends Thread {

	protected StreamWriter writer;
	protected TaskListener listener;
	protected TaskController controller;
	protected DownloadItem task;
	protected RetryPolicy retryPolicy;
	/** 任务唯一索引 **/
	protected String taskKey;
	protected boolean cancelled;
	protected Fetcher fetcher;
	/** 写入数据后更新任务进度 **/
	protected StreamWriter.WriteListener writeListener = new ThrottleCallback(this);

	public DownloadThread(StreamWriter writer, TaskListener listener, TaskController controller, RetryPolicy retryPolicy, DownloadItem task) {
		this.writer = writer;
		this.listener = listener;
		this.controller = controller;
		this.retryPolicy = retryPolicy;
		this.task = task;
		// The fetcher picks up the shared auto-retry setting as it stands when the thread is
		// built.
		fetcher = createFetcher();
		taskKey = task.getKey();
	}

	public void cancel() {
		// The flag is set before the fetcher is cancelled, so dispatch already stays silent if
		// cancelling throws.
		cancelled = true;
		try {
			fetcher.cancel();
		} catch (Exception ignored) {
		}
	}

	protected void pause() {
		controller.pause();
	}

	protected void retry() {
		if (DownloadLog.isDebug()) DownloadLog.d(getName(), "------重试--------");
		// When the settings report not ready, the controller waits for the network; otherwise it
		// resumes the download.
		if (!DownloadSettings.getInstance().isReady()) waitForNetwork();
		else resumeDownload();
	}

	/**
	 * 恢复下载
	 */
	private void resumeDownload() {
		controller.resume();
	}

	private void waitForNetwork() {
		controller.waitForNetwork();
	}

	protected void dispatch(DownloadItem task, int status) {
		// Callbacks are made while holding the listener's monitor.
		synchronized (listener) {
			TaskListener listener = this.listener;
			if (!(cancelled || listener == null)) {
				listener.onStateChanged(task, status);
			}
		}
	}

	protected Fetcher createFetcher() {
		return FetcherFactory.createFetcher(DownloadSettings.getInstance().isAutoRetry());
	}

	protected String formatLog(String message) {
		// For a thread named "Thread-3" and a task named "a.zip", this gives "Thread-3 <-> a.zip:
		// message".
		return getName() + " <-> " + task.getName() + ": " + message;
	}
}
