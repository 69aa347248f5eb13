/*
 * Static logging hook. The library calls d, which forwards to the subclass that was set, and
 * isDebug lets callers skip building messages when no logger is set.
 */
package com.zaltatro.download;

/**
 * The library's log. Nothing is written until a logger is set.
 */
public abstract class DownloadLog {

	private static DownloadLog logger;

	public static void setLogger(DownloadLog logger) {
		DownloadLog.logger = logger;
	}

	public static boolean isDebug() {
		return logger != null;
	}

	public static void d(String tag, String msg) {
		// The local copy means a setLogger(null) from another thread between the check and the
		// call cannot cause a null dereference.
		DownloadLog current = logger;
		if (current != null) current.print(tag, msg);
	}

	protected abstract void print(String tag, String msg);
}
