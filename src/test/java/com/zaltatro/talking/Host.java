/*
 * Static helpers the tests call in place of the system: they bind the download service, build and
 * resume activities from intents, put the picture package on storage and advance time. Robolectric
 * only records started activities and bound connections, so follow and runFlow turn those records
 * into real activities. run moves the main looper's clock in step with real sleeps, so background
 * threads see the same time passing.
 */
package com.zaltatro.talking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.zaltatro.talking.download.DownloadService;
import com.zaltatro.talking.util.FeatureChecker;
import com.zaltatro.talking.util.StoragePaths;
import com.zaltatro.talking.util.ZipExtractor;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The phone's part that Robolectric leaves to the caller: connecting the download service the
 * app binds, starting the activities the app asks for, and letting time pass on the main looper.
 */
public class Host {

	/** Builds DownloadService and hands its binder to every connection the app has bound. */
	public static DownloadService bindDownloadService() {
		Application app = RuntimeEnvironment.getApplication();
		// The service is only created, never started; onBind is called directly below.
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		IBinder binder = service.onBind(new Intent(app, DownloadService.class));
		for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
			// Every recorded connection gets the same binder, so each bound client reaches the
			// service.
			connection.onServiceConnected(new ComponentName(app, DownloadService.class), binder);
		}
		return service;
	}

	/** Starts the activity an intent names and brings it to the resumed state. */
	public static Activity launch(Intent intent) {
		try {
			// Needs an explicit component; an intent without one fails here.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// setup runs create, start and resume, and makes the activity visible.
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Puts the stand-in's picture package in place, unpacked, as the first-run download leaves it. */
	public static void installPackage() {
		new ZipExtractor().unzip("stubs/animations.zip", StoragePaths.animationsDir, null);
		// The marker is written after the frames, the same pair EntryActivityTest creates to route
		// to the main screen.
		FeatureChecker.create(StoragePaths.unzipDir, 1);
	}

	/** The launcher's intent for this app, resolved from the manifest. */
	public static Intent launcherIntent() {
		Application app = RuntimeEnvironment.getApplication();
		// Null when the manifest declares no launcher activity.
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/** Starts the activity the app asked for last, if any; otherwise keeps the current one. */
	public static Activity follow(Activity current) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// getNextStartedActivity consumes the intent. An intent with no component is dropped, and
		// the current activity is kept.
		return next == null || next.getComponent() == null ? current : launch(next);
	}

	/** Lets the given time pass, in real time for background threads and on the main looper. */
	public static void run(long millis) {
		// Steps of 50 ms: run(1000) makes 20 steps, each advancing the looper clock 50 ms and then
		// sleeping 50 ms.
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
		// Runs whatever has become due at the final clock time.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the given activity flow until the activity stops changing or time runs out. */
	public static Activity runFlow(Activity activity, long millis) {
		// Works in rounds of 100 ms: runFlow(a, 300) runs three rounds, each following at most one
		// started activity, and always uses the full time.
		for (long t = 0; t < millis; t += 100) {
			run(100);
			activity = follow(activity);
		}
		return activity;
	}

	/** The dialog showing now, or null. */
	public static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the latest dialog is checked, and a dismissed one gives null.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** Title and message of a showing AlertDialog (ProgressDialog included). */
	public static String[] dialogText(Dialog dialog) {
		if (!(dialog instanceof AlertDialog)) {
			return null;
		}
		ShadowAlertDialog shadow = shadowOf((AlertDialog) dialog);
		// String.valueOf turns a missing title or message into the text null.
		return new String[] { String.valueOf(shadow.getTitle()), String.valueOf(shadow.getMessage()) };
	}
}
