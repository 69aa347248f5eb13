/*
 * Sends the download library's log to android.util.Log once getInstance is passed to
 * DownloadLog.setLogger. The static log and debug methods can also be called directly.
 */
package com.zaltatro.talking.util;

import android.util.Log;

import com.zaltatro.download.DownloadLog;

/**
 * The app's log, through android.util.Log. Debug mode is off unless the system property
 * "talking.debug" is set to true.
 */
public class Logger extends DownloadLog {
	private static final String TAG = "talking";
	private static final Logger instance = new Logger();

	public static Logger getInstance() {
		return instance;
	}

	/**
	 * This is static, so it hides DownloadLog.isDebug rather than overriding it.
	 * DownloadLog.isDebug still reports whether a logger is set.
	 */
	public static boolean isDebug() {
		return Boolean.getBoolean("talking.debug");
	}

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void log(String msg) {
		Log.i(TAG, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	@Override
	protected void print(String tag, String msg) {
		debug(tag, msg);
	}
}
