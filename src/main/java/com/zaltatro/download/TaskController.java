/*
 * One controller per download. init builds the item and finds or stores its record, start runs
 * workers and waits for them, and cancel, pause and resume manage the running worker. The lock on
 * this object guards worker and cancelled, so a cancel and a resume cannot cross: once cancel has
 * set the flag, no new worker starts. setConfig writes the shared DownloadSettings that workers
 * read, so its options apply to workers started afterwards.
 */
package com.zaltatro.download;

import java.util.List;

/**
 * Runs one download: builds its item, restores and keeps its record through the RetryPolicy
 * (keyed by URL), and runs a worker thread for it.
 */
public class TaskController {

	private static final int MAX_RETRIES = 3;

	private final String name;
	private final String path;
	private final String fileName;
	private final long fileSize;
	private final String url;
	private DownloadItem item;
	private RetryPolicy retryPolicy = new DefaultRetryPolicy();
	private TaskListener listener = new SimpleTaskListener();
	private DownloadWorker worker;
	/**
	 * Read and written only under the lock on this object.
	 */
	private boolean cancelled;
	private int retries;

	public TaskController(String name, String path, String fileName, long fileSize, String url) {
		this.name = name;
		this.path = path;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.url = url;
	}

	public void setRetryPolicy(RetryPolicy retryPolicy) {
		this.retryPolicy = retryPolicy;
	}

	/**
	 * getTimeoutMillis becomes the delay that workers sleep before a retry and that waitForNetwork
	 * sleeps between checks. maxRetries is always 3 here.
	 */
	public void setConfig(DownloadConfig config) {
		DownloadSettings settings = DownloadSettings.getInstance();
		settings.setThreadCount(config.getThreadCount());
		settings.setBufferSize(config.getChunkSize());
		settings.setAllowMobile(config.isMobileAllowed());
		settings.setAutoRetry(config.isAutoRetry());
		settings.setResumable(config.isResumable());
		settings.setNetworkType(config.getNetworkType());
		settings.setDelayMillis(config.getTimeoutMillis());
		settings.setMaxRetries(MAX_RETRIES);
		settings.setConfig(config);
	}

	/**
	 * Builds the item; a stored record for the URL gives its id and downloaded size, and without
	 * one a record is stored.
	 */
	public void init() {
		item = new DownloadItem();
		item.setName(name);
		item.setFilePath(path);
		item.setFileName(fileName);
		item.setFileSize(fileSize);
		item.setUrl(url);
		item.setKey(url);
		List records = retryPolicy.query("key = ?", new String[] { url });
		// A found record supplies the id, the downloaded size and, when no size was passed in, its
		// own size. A null result leaves the item unstored, with id 0.
		if (records != null && records.size() > 0) {
			DownloadItem record = (DownloadItem) records.get(0);
			item.setId(record.getId());
			item.setHaveRead(record.getHaveRead());
			if (item.getFileSize() <= 0) item.setFileSize(record.getFileSize());
		} else if (records != null) {
			item.setId(retryPolicy.insert(item));
		}
	}

	public DownloadItem getItem() {
		return item;
	}

	public void setListener(TaskListener listener) {
		if (listener != null) this.listener = listener;
	}

	/**
	 * Runs the download and returns when it has ended (finished, failed or stopped).
	 */
	public void start() {
		resume();
		DownloadWorker running = current();
		// When resume runs on a worker's own thread, it stores the new worker while that thread
		// still runs, so after the join the check below finds it.
		while (running != null) {
			try {
				running.join();
			} catch (InterruptedException e) {
				// An interrupt only ends the wait; the worker keeps running.
				return;
			}
			// A retry may have started a new worker.
			DownloadWorker next = current();
			running = next == running ? null : next;
		}
	}

	/**
	 * Stops the download for good. The record keeps the bytes on disk and nothing more is reported.
	 */
	public void cancel() {
		DownloadWorker running;
		synchronized (this) {
			cancelled = true;
			running = worker;
		}
		// cancelled is set under the same lock that resume checks, so no worker starts after this.
		// The worker already running is halted outside the lock.
		if (running != null) running.halt();
	}

	/**
	 * Stops the worker, keeping the record, and reports state 4. resume() goes on.
	 */
	void pause() {
		DownloadWorker running = current();
		if (running != null) running.halt();
		// A halted worker reports nothing, so pause reports the stop itself.
		item.setState(4);
		synchronized (listener) {
			listener.onStateChanged(item, 4);
		}
	}

	/**
	 * Starts a worker from the bytes already downloaded.
	 */
	void resume() {
		DownloadWorker old = current();
		// The join is skipped when a worker calls resume on its own thread, because a thread
		// joining itself would wait forever.
		if (old != null && old != Thread.currentThread()) {
			try {
				old.join();
			} catch (InterruptedException e) {
				return;
			}
		}
		synchronized (this) {
			if (cancelled) return;
			int bufferSize = DownloadSettings.getInstance().getBufferSize();
			// A buffer size of 0 or less uses the writer's default constructor.
			StreamWriter writer = bufferSize > 0 ? new StreamWriter(item, listener, bufferSize) : new StreamWriter(item, listener);
			worker = new DownloadWorker(writer, listener, this, retryPolicy, item);
			worker.start();
		}
	}

	/**
	 * Waits up to the retry count of delays for the settings to be ready, then resumes.
	 */
	void waitForNetwork() {
		DownloadSettings settings = DownloadSettings.getInstance();
		// With maxRetries 3 and a delay of 2000 ms, this waits at most 6 s. resume runs even if
		// the settings are still not ready, and the worker then fails with network not ready.
		for (int i = 0; i < settings.getMaxRetries() && !settings.isReady() && !isCancelled(); i++) {
			try {
				Thread.sleep(settings.getDelayMillis());
			} catch (InterruptedException e) {
				return;
			}
		}
		resume();
	}

	synchronized boolean nextRetry() {
		// With maxRetries 3, calls at counts 0, 1 and 2 give true and the fourth call gives false.
		// The count is never reset.
		return retries++ < DownloadSettings.getInstance().getMaxRetries();
	}

	private synchronized boolean isCancelled() {
		return cancelled;
	}

	private synchronized DownloadWorker current() {
		return worker;
	}
}
