/*
 * Worker thread for one item. run works out the resume offset, opens the fetch, trims the file to
 * where the data starts and copies the body through the writer. It ends in one of three ways:
 * finishing (state 5), failing (state 4, then a delayed retry or onError), or, after halt, only
 * saving state 4. fetcher, writer, writeListener, cancelled and retry come from the base class.
 */
package com.zaltatro.download;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Downloads the whole item in one request, from the bytes already on disk. The record is saved at
 * each progress report and at the end; a cancelled worker saves it and reports nothing.
 */
class DownloadWorker extends DownloadThread {

	/**
	 * Guards halt so that only the first call starts a CancelTask. It is separate from cancelled.
	 */
	private boolean stopped;

	DownloadWorker(StreamWriter writer, TaskListener listener, TaskController controller, RetryPolicy retryPolicy, DownloadItem task) {
		super(writer, listener, controller, retryPolicy, task);
		setName("download-" + getId());
	}

	@Override
	public void run() {
		// A worker halted before it ran does nothing, not even a save.
		if (cancelled) return;
		DownloadSettings settings = DownloadSettings.getInstance();
		File file = new File(task.getFilePath());
		// 文件比记录短时以文件为准
		long offset = settings.isResumable() ? Math.min(task.getHaveRead(), file.length()) : 0;
		long fileSize = task.getFileSize();
		// Known size already reached: with haveRead 8000, a file of 8000 and a size of 8000, the
		// item finishes with no request.
		if (offset > 0 && fileSize > 0 && offset >= fileSize) {
			task.setHaveRead(fileSize);
			finish();
			return;
		}
		boolean written = false;
		InputStream in = null;
		try {
			if (!settings.isReady()) throw new IOException("network not ready");
			in = fetcher.open(task.getUrl(), offset);
			// This may be 0 when the server ignored the range. The whole download then starts over
			// from 0.
			offset = fetcher.getOffset();
			if (fetcher.getTotalSize() > 0) task.setFileSize(fetcher.getTotalSize());
			// The file is cut before haveRead is set, so disk and record agree. For example, a
			// request from 3000 that gets a 200 reply cuts the file to 0.
			prepareFile(file, offset);
			task.setHaveRead(offset);
			task.setState(3);
			task.getProgressTracker().start(offset, task.getFileSize());
			// The writer returns -1 when the copy failed, as StreamWriterTest shows for a full
			// disk.
			written = writer.writeStreamAt(in, offset, writeListener) >= 0;
		} catch (IOException e) {
			if (DownloadLog.isDebug()) DownloadLog.d(getName(), formatLog(e.toString()));
		} finally {
			close(in);
			// The connection is always dropped, after success too.
			fetcher.cancel();
		}
		// A halted worker saves state 4 and reports nothing; pause makes the report instead.
		if (cancelled) {
			task.setState(4);
			save();
			return;
		}
		fileSize = task.getFileSize();
		// Unknown size: 7000 bytes written with size 0 sets the size to 7000 and finishes.
		if (written && (fileSize <= 0 || task.getHaveRead() >= fileSize)) {
			if (fileSize <= 0) task.setFileSize(task.getHaveRead());
			finish();
		} else {
			int code = fetcher.getResponseCode();
			// Only codes of 400 and above pass through. A stream cut after a 200 or 206 gives -1.
			fail(code >= 400 ? code : -1);
		}
	}

	/**
	 * Marks the worker cancelled at once (no more reports) and cancels its fetch and writer on
	 * another thread; the worker then saves the record and ends.
	 */
	void halt() {
		synchronized (this) {
			if (stopped) return;
			stopped = true;
		}
		cancelled = true;
		new Thread(new CancelTask(this)).start();
	}

	@Override
	protected void dispatch(DownloadItem task, int status) {
		// 每次进度通知时保存记录
		if (status == 3) save();
		super.dispatch(task, status);
	}

	private void finish() {
		task.setState(5);
		save();
		dispatch(task, 5);
	}

	private void fail(int code) {
		task.setState(4);
		save();
		DownloadSettings settings = DownloadSettings.getInstance();
		// Each retry uses one of the controller's retries, which all its workers share. halt does
		// not cut the sleep short, but cancelled is checked after it.
		if (settings.isAutoRetry() && controller.nextRetry()) {
			try {
				Thread.sleep(settings.getDelayMillis());
			} catch (InterruptedException ignored) {
			}
			if (!cancelled) retry();
			return;
		}
		// This is the same lock pause holds, so onError and a pause report never overlap.
		synchronized (listener) {
			if (!cancelled) listener.onError(task, code);
		}
	}

	private void save() {
		try {
			// A failing store is logged, not thrown, so the run still reaches its report.
			retryPolicy.update(task);
		} catch (RuntimeException e) {
			if (DownloadLog.isDebug()) DownloadLog.d(getName(), formatLog("save failed: " + e));
		}
	}

	/**
	 * Makes the folder and cuts the file to offset, so a restarted download leaves no old tail.
	 */
	private void prepareFile(File file, long offset) throws IOException {
		File dir = file.getParentFile();
		if (dir != null) dir.mkdirs();
		// Only a longer file is cut. For example, a resume at 3000 with a 200 reply gives offset
		// 0, and the file becomes empty.
		if (file.length() > offset) {
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			try {
				raf.setLength(offset);
			} finally {
				raf.close();
			}
		}
	}

	private void close(InputStream in) {
		if (in == null) return;
		try {
			in.close();
		} catch (IOException ignored) {
		}
	}
}
