/*
 * Default listener of TaskController, so a controller without setListener still has a listener to
 * call.
 */
package com.zaltatro.download;

/**
 * A TaskListener that does nothing, for subclasses that want only some callbacks.
 */
public class SimpleTaskListener implements TaskListener {

	@Override
	public void onStateChanged(DownloadItem item, int state) {
	}

	@Override
	public void onError(DownloadItem item, int code) {
	}
}
