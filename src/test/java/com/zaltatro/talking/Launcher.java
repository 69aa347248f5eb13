/*
 * Launches the app from its launcher intent with the download service bound, runs the activity
 * flow for a set time and prints the activity reached and any dialog's title and message.
 */
package com.zaltatro.talking;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): launches it the way a phone's launcher does, lets it run a few
 * seconds and prints the screen reached. Run by start.sh, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void launch() {
		Host.bindDownloadService();
		// The wait comes from the system property launch.seconds, in seconds; with none set it is
		// 5, so the flow runs for 5000 ms.
		Activity activity = Host.runFlow(Host.launch(Host.launcherIntent()),
				Long.getLong("launch.seconds", 5) * 1000);
		System.out.println("activity: " + activity.getClass().getName());
		Dialog dialog = Host.dialog();
		String[] text = Host.dialogText(dialog);
		if (text != null) {
			System.out.println("dialog title: " + text[0]);
			System.out.println("dialog message: " + text[1]);
		} else if (dialog != null) {
			System.out.println("dialog: " + dialog.getClass().getName());
		}
	}
}
