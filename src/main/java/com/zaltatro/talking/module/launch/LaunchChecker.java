/*
 * Holds the activity only to build a PackageDownloader when asked. Each call builds a fresh one,
 * so nothing is cached.
 */
package com.zaltatro.talking.module.launch;

import android.app.Activity;

import com.zaltatro.talking.module.download.PackageDownloader;

/**
 * Tells EntryActivity whether the splash (package download) can be skipped.
 */
public class LaunchChecker {
	private Activity activity;

	public LaunchChecker(Activity activity) {
		this.activity = activity;
	}

	/**
	 * True when the picture package is downloaded and unpacked, the same test as SplashActivity's
	 * first step.
	 */
	public boolean canSkipSplash() {
		// Because nothing is cached, a package unpacked since the last call is seen.
		return new PackageDownloader(activity).isDownloaded();
	}
}
