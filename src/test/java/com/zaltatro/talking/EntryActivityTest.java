/*
 * Robolectric tests of app start. The launcher entry screen sends the user to the splash screen,
 * or straight to the main screen when the picture package is on storage. The application's
 * onCreate makes the storage folders, starts and binds the download service, and sends the
 * home-screen shortcut only once.
 */
package com.zaltatro.talking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.device.orientation.sdk.DeviceOrientation;
import com.zaltatro.talking.download.DownloadService;
import com.zaltatro.talking.util.FeatureChecker;
import com.zaltatro.talking.util.StoragePaths;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {

	@Test
	public void routesToSplashWithoutThePackage() {
		Activity entry = Host.launch(Host.launcherIntent());
		assertTrue(entry instanceof EntryActivity);
		// Entry only routes, so it is already finishing right after launch.
		assertTrue(entry.isFinishing());
		assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void routesToMainWithThePackageUnpacked() {
		// One frame file plus the unzip marker are enough for the package to count as downloaded
		// and unpacked.
		FeatureChecker.create(StoragePaths.animationsDir + "zhan/zhan_0001.jpg.sd", 1);
		FeatureChecker.create(StoragePaths.unzipDir, 1);
		Host.launch(Host.launcherIntent());
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void appStartMakesDirsStartsServiceAndShortcutOnce() {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric runs the application's onCreate before each test, so these hold without any
		// launch.
		assertTrue(new File(StoragePaths.animationsDir).isDirectory());
		assertTrue(new File(StoragePaths.logDir).isDirectory());
		assertEquals(DownloadService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		assertEquals(app, DeviceOrientation.getInstance().getContext());
		assertEquals(1, shortcutBroadcasts(app));
		// A second start of the same installation makes no second shortcut.
		new com.zaltatro.talking.app.TalkingApplication() {
			{
				attachBaseContext(app);
			}
		}.onCreate();
		assertEquals(1, shortcutBroadcasts(app));
	}

	/**
	 * Counts the install-shortcut broadcasts the application has sent so far.
	 */
	private static int shortcutBroadcasts(Application app) {
		int count = 0;
		List<Intent> intents = shadowOf(app).getBroadcastIntents();
		for (Intent intent : intents) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
				count++;
			}
		}
		return count;
	}

	private static Intent nextStarted() {
		// Consumes the started intent, so each call sees the next one.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
