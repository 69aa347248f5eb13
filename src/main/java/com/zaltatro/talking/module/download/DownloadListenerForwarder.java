/*
 * Relays download task events to the PackageDownloader's callback. When the task reports state 5,
 * it also clears the package update flag, creates the download directory marker and starts
 * extracting the archive.
 */
package com.zaltatro.talking.module.download;

import com.zaltatro.download.DownloadItem;
import com.zaltatro.download.TaskListener;
import com.zaltatro.talking.prefs.AppPreferences;
import com.zaltatro.talking.util.FeatureChecker;
import com.zaltatro.talking.util.StoragePaths;

class DownloadListenerForwarder implements TaskListener {
	
	DownloadListenerForwarder(PackageDownloader owner) {
		this.owner = owner;
	}

	@Override
	public void onError(DownloadItem item, int status) {
		if(owner.callback != null) {
			owner.callback.onFileStatus(item, status);
		}
	}

	@Override
	public void onStateChanged(DownloadItem item, int state) {
		if(owner.callback != null) {
			owner.callback.onFileProgress(item, state);
		}
		// This step runs even when no callback is set, so extraction starts regardless of the UI.
		if(state == 5) {
			// 标识下载完成
			AppPreferences.getPrefs().setImgPackageUpdate(false);
			FeatureChecker.create(StoragePaths.downloadDir, 1);
			owner.startUnzip();
		}
	}
	
	final PackageDownloader owner;
	
}
