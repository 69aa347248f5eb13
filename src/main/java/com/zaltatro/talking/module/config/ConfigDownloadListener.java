/*
 * Reacts to image package info fetched during a config update. When the server hash differs from
 * the stored one, it flags the package for update and stores the new hash. It then clears the
 * download and unzip markers and notifies the updater's listener.
 */
package com.zaltatro.talking.module.config;

import com.zaltatro.talking.module.download.PackageUrlFetcher;
import com.zaltatro.talking.prefs.AppPreferences;
import com.zaltatro.talking.prefs.ServerConfig;
import com.zaltatro.talking.util.FeatureChecker;
import com.zaltatro.talking.util.StoragePaths;

class ConfigDownloadListener implements PackageUrlFetcher.FetchCallback {
	
	ConfigDownloadListener(ConfigUpdater owner) {
		this.owner = owner;
	}

	@Override
	public void onPackageInfo(PackageUrlFetcher.PackageInfo info) {
		// 图片包的hash与上次不一样，需要更新
		if(ServerConfig.getPrefs().getImgPackageHash() == null || !ServerConfig.getPrefs().getImgPackageHash().equals(info.getHash())) {
			AppPreferences.getPrefs().setImgPackageUpdate(true);
			ServerConfig.getPrefs().setImgPackageHash(info.getHash());
			FeatureChecker.clear(StoragePaths.downloadDir);
			FeatureChecker.clear(StoragePaths.unzipDir);
			if (owner.listener != null) {
				owner.listener.onConfigUpdated();
			}
		}
	}

	@Override
	public void onError(String error) {
	}
	
	final ConfigUpdater owner;
}
