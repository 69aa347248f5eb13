/*
 * Relays archive extraction events to the PackageDownloader's callback, mapping success to
 * onFinished and cancellation to onStopped; each event is dropped when no callback is set.
 */
package com.zaltatro.talking.module.download;

import com.zaltatro.talking.util.ZipExtractor;

class DownloadStateForwarder implements ZipExtractor.UnzipListener {

	DownloadStateForwarder(PackageDownloader owner) {
		this.owner = owner;
	}

	@Override
	public void onStart() {
		if(owner.callback != null) {
			owner.callback.onStart();
		}
	}

	@Override
	public void onProgress(int progress) {
		if(owner.callback != null) {
			owner.callback.onProgress(progress);
		}
	}

	@Override
	public void onSuccess() {
		if(owner.callback != null) {
			owner.callback.onFinished();
		}
	}

	@Override
	public void onError(Exception e) {
		if(owner.callback != null) {
			owner.callback.onError(e);
		}
	}

	@Override
	public void onCancel() {
		if(owner.callback != null) {
			owner.callback.onStopped();
		}
	}
	
	final PackageDownloader owner;
	
}
