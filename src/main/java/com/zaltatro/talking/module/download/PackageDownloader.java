/*
 * Drives getting the animation package: requestPackageInfo asks the server for the archive's URL,
 * and downloadPackage saves it to talkingZipFile. When the download finishes,
 * DownloadListenerForwarder calls startUnzip to extract it into animationsDir. Three forwarders
 * turn fetch, download and unzip events into calls on one DownloadCallback. FeatureChecker markers
 * on downloadDir and unzipDir feed isComplete and isDownloaded.
 */
package com.zaltatro.talking.module.download;

import android.content.Context;
import android.os.Build;

import com.zaltatro.download.DownloadItem;
import com.zaltatro.download.TaskListener;
import com.zaltatro.talking.download.DownloadHelper;
import com.zaltatro.talking.util.AppUtils;
import com.zaltatro.talking.util.FeatureChecker;
import com.zaltatro.talking.util.StoragePaths;
import com.zaltatro.talking.util.ZipExtractor;

import java.io.File;

public class PackageDownloader {
	
	private Context context; 
	private ZipExtractor zipExtractor;
	/**
	 * The forwarders read this field each time an event arrives, so a callback set later still
	 * receives later events.
	 */
	DownloadCallback callback;
	
	public PackageDownloader(Context context) {
		this.context = context;
		zipExtractor = new ZipExtractor();
	}

	private PackageUrlFetcher.FetchCallback fetchCallback = new FetchForwarder(this);
	private TaskListener downloadListener = new DownloadListenerForwarder(this);
	private ZipExtractor.UnzipListener unzipListener = new DownloadStateForwarder(this);

	public void prepareFiles() {
		FeatureChecker.create(StoragePaths.unzipDir, 1);
		FeatureChecker.clear(StoragePaths.talkingZipFile);
	}
	
	/**
	 * True only when the unzip marker exists and animationsDir holds at least one entry.
	 */
	public boolean isDownloaded() {
		return FeatureChecker.exists(StoragePaths.unzipDir) 
				&& hasFiles(StoragePaths.animationsDir);
	}

	/**
	 * False when the path is missing or is not a directory, or when listFiles returns null or an
	 * empty array.
	 */
	private boolean hasFiles(String filePath) {
		if(FeatureChecker.exists(filePath)) {
			File talkingDir = new File(filePath);
			if(talkingDir.isDirectory()) {
				File[] listFiles = talkingDir.listFiles();
				if(listFiles != null && listFiles.length > 0) {
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean isComplete() {
		return FeatureChecker.exists(StoragePaths.downloadDir) 
				&& FeatureChecker.exists(StoragePaths.talkingZipFile);
	}

	public void startUnzip() {
		zipExtractor.unzip(StoragePaths.talkingZipFile, StoragePaths.animationsDir, unzipListener);
	}
	
	public void cancelUnzip() {
		zipExtractor.setCancelled(true);
	}
	
	/**
	 * Blocking network call on the caller's thread; its result arrives through FetchForwarder.
	 */
	public void requestPackageInfo() {
		PackageUrlFetcher packageUrlFetcher = new PackageUrlFetcher();
		packageUrlFetcher.setCallback(fetchCallback);
		int[] screenSize = AppUtils.getScreenSize(context);
		int appId = AppUtils.getAppId(context);
		int pid = AppUtils.getPid(context);
		int version = AppUtils.getVersionCode(context);
		int channel = AppUtils.getChannel(context);
		// 部分机型使用固定的屏幕尺寸
		if (Build.MODEL.equalsIgnoreCase("M9")) {
			screenSize[0] = 320;
			screenSize[1] = 480;
		} else if (Build.MODEL.equalsIgnoreCase("M040")) {
			screenSize[0] = 540;
			screenSize[1] = 960;
		}
		packageUrlFetcher.fetch(appId, pid, version, channel, screenSize[0], screenSize[1]);
	}
	
	public void downloadPackage(PackageUrlFetcher.PackageInfo info) {
		// downloadDir goes through FeatureChecker.clear here, and through FeatureChecker.create
		// only when the download reports state 5.
		FeatureChecker.clear(StoragePaths.downloadDir);
		DownloadHelper.cancel(info.getUrl());
		DownloadHelper.download(info.getUrl(), StoragePaths.talkingZipFile, downloadListener);
	}
	
	public void setCallback(DownloadCallback callback) {
		this.callback = callback;
	}

	public static interface DownloadCallback {
		
		void onStart();

		void onProgress(int percentage);

		void onFileProgress(DownloadItem item, int state);

		void onPackageInfo(PackageUrlFetcher.PackageInfo info);

		void onError(Exception e);

		void onMessage(String message);

		void onStopped();

		void onFileStatus(DownloadItem item, int status);

		void onFinished();
		
	}
}
