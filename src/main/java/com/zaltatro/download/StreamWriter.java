/*
 * Copies an input stream or a byte array into the task's file through a RandomAccessFile, starting
 * at the beginning or at a given offset. Reads are gathered in a GrowableBuffer and written once
 * at least bufferSize bytes are pending, or at end of stream. Each write is reported to the
 * WriteListener. Every public write method returns -1 if the file cannot be opened, a write fails,
 * an exception occurs, or the writer was stopped.
 */
package com.zaltatro.download;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;

class StreamWriter {

	private ByteCounter counter;
	private DownloadItem task;
	private TaskListener listener;
	/** 流转换时的缓冲区大小 */
	private int bufferSize;
	private boolean stopped;
	/** 任务进度记录 **/
	private ProgressTracker progress;

	StreamWriter(DownloadItem task, TaskListener listener) {
		// The default batch size is 0x4000, which is 16384 bytes.
		this(task, listener, 0x4000);
	}

	StreamWriter(DownloadItem task, TaskListener listener, int bufferSize) {
		this.task = task;
		this.listener = listener;
		this.bufferSize = bufferSize;
		progress = task.getProgressTracker();
	}

	public void setListener(TaskListener listener) {
		this.listener = listener;
	}

	public void setStopped(boolean stopped) {
		// Marks the writer stopped and drops the listener while holding that listener's lock (the
		// writer's own once the listener is gone).
		synchronized (listener != null ? listener : this) {
			this.stopped = stopped;
			listener = null;
		}
	}

	public long writeStream(InputStream inputStream, WriteListener writeListener) {
		long written = -1;
		RandomAccessFile raf;
		try {
			// "rw" mode creates the file if it is missing. If opening fails, the stream is not
			// read at all.
			raf = new RandomAccessFile(task.getFilePath(), "rw");
		} catch (Exception e) {
			return written;
		}
		written = copyStream(inputStream, raf, writeListener);
		return written;
	}

	public long writeStreamAt(InputStream inputStream, long seekTo, WriteListener writeListener) {
		long written = -1;
		RandomAccessFile raf;
		try {
			raf = new RandomAccessFile(task.getFilePath(), "rw");
			// Seeking lets a download continue from where an earlier part ended.
			raf.seek(seekTo);
		} catch (Exception e) {
			return written;
		}
		written = copyStream(inputStream, raf, writeListener);
		return written;
	}

	/**
	 * 将输入流转写到文件
	 */
	private long copyStream(InputStream inputStream, RandomAccessFile raf, WriteListener writeListener) {
		int len;
		long total = 0;
		try {
			BufferedInputStream bis = new BufferedInputStream(inputStream);
			byte[] buffer = new byte[bufferSize];
			GrowableBuffer growBuffer = new GrowableBuffer(bufferSize);
			// Example with bufferSize 16384: reads of 10000 and then 8000 bytes leave 18000
			// pending. That total reaches the threshold, so all 18000 bytes go to disk in one
			// write.
			while ((len = bis.read(buffer)) != -1) {
				total += len;
				growBuffer.append(buffer, 0, len);
				byte[] bytes = growBuffer.toByteArray();
				if (bytes != null && bytes.length >= bufferSize) {
					// A failed write (e.g. a full disk) ends the copy with -1.
					if (writeBytes(bytes, raf, writeListener) < 0) return -1;
					growBuffer.reset();
					// The stop flag is checked only after a batch has been flushed. Bytes still
					// pending in the buffer are dropped and -1 is returned.
					if (stopped) {
						growBuffer.reset();
						return -1;
					}
				}
			}
			// After end of stream, whatever is left below the threshold is written.
			byte[] bytes = growBuffer.toByteArray();
			if (bytes != null && bytes.length > 0) {
				if (writeBytes(bytes, raf, writeListener) < 0) return -1;
				growBuffer.reset();
			}
		} catch (Exception e) {
			return -1;
		} finally {
			try {
				// The file is closed on every path, including the early -1 returns.
				raf.close();
			} catch (Exception ignored) {
			}
		}
		// The total counts bytes read. When the method returns normally, every one of them has
		// been written.
		return total;
	}

	public long writeBytesAt(byte[] bytes, long seekTo, WriteListener writeListener) {
		long written = -1;
		RandomAccessFile raf;
		try {
			raf = new RandomAccessFile(task.getFilePath(), "rw");
			raf.seek(seekTo);
		} catch (Exception e) {
			return written;
		}
		written = writeBytes(bytes, raf, writeListener);
		try {
			raf.close();
		} catch (Exception ignored) {
		}
		return written;
	}

	private long writeBytes(byte[] bytes, RandomAccessFile raf, WriteListener writeListener) {
		long written = -1;
		try {
			raf.write(bytes, 0, bytes.length);
			// The listener hears only about writes that succeeded. A failed write returns -1 and
			// reports nothing.
			if (writeListener != null) writeListener.onBytesWritten(bytes.length);
			if (counter != null) counter.add(bytes.length);
			written = bytes.length;
		} catch (Exception ignored) {
		}
		return written;
	}

	/**
	 * Receives the byte count of each batch that was written.
	 */
	interface WriteListener {
		void onBytesWritten(long written);
	}

}
