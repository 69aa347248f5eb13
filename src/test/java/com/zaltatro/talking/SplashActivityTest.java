/*
 * Runs the first-run package fetch end to end: the launcher intent, the splash questions and
 * progress dialogs, the download service and the content server stub serving a zip file. Each test
 * points the server config at a new stub, launches, answers dialogs by their message text and
 * polls time forward until the expected dialog or activity appears. Cancel, hide, failure and
 * resume cases check the download record in the database, the partial file on disk and the Range
 * header of the next request. Helpers find dialogs by message and follow started activities, so
 * changing a string resource changes what these tests wait for.
 */
package com.zaltatro.talking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.download.DownloadItem;
import com.zaltatro.talking.db.DownloadDao;
import com.zaltatro.talking.download.DownloadHelper;
import com.zaltatro.talking.prefs.AppPreferences;
import com.zaltatro.talking.prefs.ServerConfig;
import com.zaltatro.talking.util.AppUtils;
import com.zaltatro.talking.util.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import stubs.server.ContentServer;

/** The first-run package fetch (SplashActivity) from EntryActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	/**
	 * The ready-made package that the stub serves by default.
	 */
	private static final File PLACEHOLDER = new File("stubs/animations.zip");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Null when no server runs, including after a test stops it itself, so the teardown skips it.
	 */
	private ContentServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void firstRunFetchesUnpacksAndOpensMain() throws Exception {
		serve(PLACEHOLDER);
		Host.bindDownloadService();
		Activity splash = launch();
		assertTrue(splash instanceof SplashActivity);
		confirm(text(R.string.ready_download_message, AppUtils.formatSize(PLACEHOLDER.length())));
		// The loading dialog was shown as a ProgressDialog and has been dismissed by now.
		Dialog loading = shown(text(R.string.loading_dialog_message));
		assertTrue(loading instanceof ProgressDialog && !loading.isShowing());

		reach(splash, MainActivity.class);
		// The unzip dialog must have reached 100 of 100 and been closed before MainActivity
		// opened.
		ProgressDialog progress = (ProgressDialog) shown(text(R.string.unzip_file_message));
		assertFalse(progress.isShowing());
		assertEquals(100, progress.getProgress());
		assertEquals(100, progress.getMax());
		assertTrue(new File(StoragePaths.animationsDir + "zhan/zhan_0001.jpg.sd").isFile());
		assertTrue(new File(StoragePaths.animationsDir + "talk/zuixing_0015.jpg.sd").isFile());
		// The downloaded zip is deleted once it is unpacked, and no download notification is left.
		assertFalse(new File(StoragePaths.talkingZipFile).exists());
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void cancelKeepsTheRecordAndTheNextLaunchResumesWithRange() throws Exception {
		File zip = bigPackage();
		serve(zip);
		// The stub stops sending after 512 KB, so the download can be seen mid-way.
		server.holdAt(512 * 1024);
		Host.bindDownloadService();
		Activity splash = launch();
		confirm(text(R.string.ready_download_message, AppUtils.formatSize(zip.length())));
		ProgressDialog progress = (ProgressDialog) waitDialog(text(R.string.downloading_message,
				AppUtils.formatSize(zip.length())));
		// Waits up to 400 polls of 50 ms for at least 448 KB to show.
		for (int i = 0; i < 400 && progress.getProgress() < 448; i++) {
			Host.run(50);
		}
		// The dialog counts KB, the notification shows the download.
		assertEquals(zip.length() / 1024, progress.getMax());
		assertTrue(progress.getProgress() >= 448 && progress.getProgress() <= 512);
		Notification note = shadowOf(notifications()).getNotification(0);
		TextView title = (TextView) note.contentView.apply(splash, new FrameLayout(splash))
				.findViewById(R.id.download_notification_title);
		assertEquals(text(R.string.notifacation_download_file), title.getText().toString());

		// Cancel stops the download and the app; the record keeps the bytes on disk.
		String url = server.getBaseUrl() + "/files/" + zip.getName();
		// The positive button on the progress dialog is the cancel button here.
		click(progress, AlertDialog.BUTTON_POSITIVE);
		assertTrue(splash.isFinishing());
		assertFalse(DownloadHelper.isDownloading(url));
		assertEquals(0, shadowOf(notifications()).size());
		// The stopped worker may take in the read it waits on (CancelTask), then saves the record.
		server.release();
		// record() queries the database again on each call, so the loop sees the state as it is
		// saved.
		DownloadItem record = record(url);
		for (int i = 0; i < 400 && record.getState() != 4; i++) {
			Host.run(50);
			record = record(url);
		}
		long done = record.getHaveRead();
		assertEquals(done, new File(StoragePaths.talkingZipFile).length());
		// The bytes counted in the record match the partial file, which stops between 448 KB and
		// the full size.
		assertTrue(done >= 448 * 1024 && done < zip.length());

		// The next launch, with an update pending, asks for what is left and fetches it from there.
		AppPreferences.getPrefs().setImgPackageUpdate(true);
		splash = launch();
		// The question gives only the bytes left: the total less what is already on disk.
		confirm(text(R.string.update_download_message, AppUtils.formatSize(zip.length() - done)));
		reach(splash, MainActivity.class);
		// The resumed request starts at the byte the partial file ends at, with an open-ended
		// range.
		assertEquals("bytes=" + done + "-", server.getLastParams("files").get("Range"));
		assertFalse(AppPreferences.getPrefs().isImgPackageUpdate());
		assertTrue(new File(StoragePaths.animationsDir + "zhan/zhan_0001.jpg.sd").isFile());
	}

	@Test
	public void aRunningDownloadResumesWithoutAskingAfterHide() throws Exception {
		serve(PLACEHOLDER);
		server.holdAt(32 * 1024);
		Host.bindDownloadService();
		Activity splash = launch();
		String ask = text(R.string.ready_download_message, AppUtils.formatSize(PLACEHOLDER.length()));
		confirm(ask);
		ProgressDialog progress = (ProgressDialog) waitDialog(text(R.string.downloading_message,
				AppUtils.formatSize(PLACEHOLDER.length())));
		// The negative button hides the app, moving its task to the back while the download keeps
		// running.
		click(progress, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(shadowOf(splash).isTaskMovedToBack());
		assertFalse(splash.isFinishing());
		assertTrue(DownloadHelper.isDownloading(server.getBaseUrl() + "/files/" + PLACEHOLDER.getName()));

		Activity again = launch();
		// The relaunch gets a new splash, which shows the running download at once and does not
		// ask.
		assertTrue(again != splash && again instanceof SplashActivity);
		waitDialog(text(R.string.downloading_message, AppUtils.formatSize(PLACEHOLDER.length())));
		server.release();
		reach(again, MainActivity.class);
		int asked = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Counts every dialog shown with the question; only the first launch may have asked.
			asked += ask.equals(message(dialog)) ? 1 : 0;
		}
		assertEquals(1, asked);
	}

	@Test
	public void packageInfoFailureShowsMessageAndCloseFinishes() throws Exception {
		// The stub is given a file that does not exist, so the package information cannot be
		// fetched.
		serve(new File(tmp.getRoot(), "none.zip"));
		Host.bindDownloadService();
		Activity splash = launch();
		Dialog dialog = waitDialog(text(R.string.get_image_package_url_fail_message));
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(splash.isFinishing());

		// With no server at all, the next launch fails with the same message.
		server.stop();
		server = null;
		launch();
		waitDialog(text(R.string.get_image_package_url_fail_message));
	}

	@Test
	public void storageNetworkAndSpaceAreCheckedBeforeAsking() throws Exception {
		File zip = bigPackage();
		serve(zip);
		Host.bindDownloadService();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		launch();
		waitDialog(text(R.string.sdcard_no_available));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// Removing the active network makes the network check fail; the saved network is put back
		// below.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		launch();
		waitDialog(text(R.string.network_not_available));

		// 2.5 times the package's whole megabytes are needed, 1 MB is free.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// 256 blocks are the 1 MB free that the comment above mentions, so the expected message
		// ends in 2M.
		ShadowStatFs.registerStats(StoragePaths.externalDir, 256, 256, 256);
		launch();
		waitDialog(text(R.string.sdcard_has_no_enough_space) + "2M");

		// With space, 关闭应用软件 on the question finishes without fetching.
		ShadowStatFs.registerStats(StoragePaths.externalDir, 1024, 1024, 1024);
		Activity splash = launch();
		Dialog ask = waitDialog(text(R.string.ready_download_message,
				AppUtils.formatSize(zip.length())));
		click(ask, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(splash.isFinishing());
		// No request was made to the files path, so nothing was fetched.
		assertNull(server.getLastParams("files"));
	}

	@Test
	public void downloadFailureShowsMessageHeldBackWhileStopped() throws Exception {
		File zip = new File(tmp.getRoot(), "animations.zip");
		Files.copy(PLACEHOLDER.toPath(), zip.toPath());
		serve(zip);
		Host.bindDownloadService();
		String ask = text(R.string.ready_download_message, AppUtils.formatSize(zip.length()));
		launch();
		Dialog dialog = waitDialog(ask);
		// Deleting the zip before confirming makes the stub unable to serve it, so the download
		// fails.
		assertTrue(zip.delete());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		waitDialog(text(R.string.downloading_fail));

		Files.copy(PLACEHOLDER.toPath(), zip.toPath());
		server.holdAt(32 * 1024);
		Host.launch(Host.launcherIntent());
		// Built by hand from the intent the entry started, so the test controls pause, stop and
		// restart itself.
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		confirm(ask);
		Dialog progress = waitDialog(text(R.string.downloading_message, AppUtils.formatSize(zip.length())));
		// The server stops while the activity is stopped, so the failure comes in the background.
		controller.pause().stop();
		server.stop();
		server = null;
		for (int i = 0; i < 400 && progress.isShowing(); i++) {
			Host.run(50);
		}
		// No dialog may show while the activity is stopped; it appears only after restart and
		// resume.
		assertNull(Host.dialog());
		controller.restart().resume();
		waitDialog(text(R.string.downloading_fail));
	}

	private void serve(File zip) throws Exception {
		server = ContentServer.start(0, zip, null);
		ServerConfig config = ServerConfig.getPrefs();
		config.putString("img_package_url", server.getBaseUrl() + "/imgpackage");
		config.putString("config_url", server.getBaseUrl() + "/config");
		// All three URLs point at the stub, so no request leaves the test.
		config.putString("upgrade_url", server.getBaseUrl() + "/upgrade");
	}

	/** The placeholder package with 1.5 MB of incompressible padding; room for it registered. */
	private File bigPackage() throws Exception {
		File zip = tmp.newFile("big.zip");
		ZipInputStream in = new ZipInputStream(new FileInputStream(PLACEHOLDER));
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		byte[] buf = new byte[8192];
		// Entries are copied by their unpacked bytes and packed again; only the names are kept
		// from the original entries.
		for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
			out.putNextEntry(new ZipEntry(entry.getName()));
			for (int n = in.read(buf); n > 0; n = in.read(buf)) {
				out.write(buf, 0, n);
			}
		}
		byte[] pad = new byte[1536 * 1024];
		// A fixed seed gives the same 1536 KB of random bytes on each run; random data does not
		// compress, so the zip grows by about 1.5 MB.
		new Random(4).nextBytes(pad);
		out.putNextEntry(new ZipEntry("pad.bin"));
		out.write(pad);
		out.close();
		in.close();
		// Registers 1024 blocks for external storage, enough for the big package to pass the space
		// check.
		ShadowStatFs.registerStats(StoragePaths.externalDir, 1024, 1024, 1024);
		return zip;
	}

	private static void confirm(String question) {
		click(waitDialog(question), AlertDialog.BUTTON_POSITIVE);
	}

	/** Starts the app from its launcher icon; returns the activity EntryActivity opens. */
	private static Activity launch() {
		// Runs the flow for 100 ms after the launch.
		return Host.runFlow(Host.launch(Host.launcherIntent()), 100);
	}

	/** Follows the activities started until one of the type is reached. */
	private static void reach(Activity activity, Class<?> type) {
		// Runs the flow in steps of 100 ms, at most 200 times; the assertion prints the activity
		// it reached if the type never came.
		for (int i = 0; i < 200 && !type.isInstance(activity); i++) {
			activity = Host.runFlow(activity, 100);
		}
		assertTrue(String.valueOf(activity), type.isInstance(activity));
	}

	/** Clicks a dialog button; the dialog hands the click on through the main looper. */
	private static void click(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		// Runs the main looper without moving time on, so the click's handler runs before this
		// returns.
		Host.run(0);
	}

	/** Lets time pass until a dialog with this message shows. */
	private static Dialog waitDialog(String message) {
		// 400 polls of 50 ms, twenty seconds; the dialog is looked up again at each poll, since a
		// new one may replace it.
		for (int i = 0; i < 400; i++) {
			if (message.equals(message(Host.dialog()))) {
				return Host.dialog();
			}
			Host.run(50);
		}
		fail("no dialog \"" + message + "\", showing " + message(Host.dialog()));
		// Never reached, since fail throws; it is there only because the method must return a
		// value.
		return null;
	}

	/** The last dialog shown with this message. */
	private static Dialog shown(String message) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Searches from the end of the shown list, so a message shown more than once gives its
		// latest dialog.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (message.equals(message(dialogs.get(i)))) {
				return dialogs.get(i);
			}
		}
		return null;
	}

	private static String message(Dialog dialog) {
		String[] text = Host.dialogText(dialog);
		// Index 1 of the dialog's text is the message; null means no text could be read.
		return text == null ? null : text[1];
	}

	private static DownloadItem record(String url) {
		return (DownloadItem) DownloadDao.getInstance().queryDownloads("key = ?", new String[] { url }, null)
				.get(0);
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static String text(int id, Object... args) {
		// Formats the string resource with the arguments, as the app does when it builds the
		// dialogs.
		return RuntimeEnvironment.getApplication().getString(id, args);
	}
}
