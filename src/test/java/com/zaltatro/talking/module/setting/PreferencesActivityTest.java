/*
 * Tests PreferencesActivity under Robolectric: the two check boxes, the version line, the pitch
 * slider dialog with its sound preview, and the check-for-update flow against a local
 * ContentServer whose answer comes from a properties file. click selects list rows by position, so
 * the tests depend on the preference order: 0 is listen, 1 is the pitch switch, 2 is the pitch and
 * 4 is check for update. serve must run before any update check, and stopServer stops whatever
 * server a test leaves running, even after a failed assertion.
 */
package com.zaltatro.talking.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.SeekBar;

import com.zaltatro.talking.Host;
import com.zaltatro.talking.MainActivity;
import com.zaltatro.talking.MenuConfigTest;
import com.zaltatro.talking.R;
import com.zaltatro.talking.media.TalkBackTest;
import com.zaltatro.talking.prefs.ServerConfig;
import com.zaltatro.talking.util.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {
	/**
	 * Kept in a field so that stopServer can stop it after every test; it is set to null once a
	 * test has stopped it itself.
	 */
	private ContentServer server;
	/**
	 * Tests rewrite this file between update checks to change what the server answers.
	 */
	private File props;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** Starts the stand-in server with the given upgrade settings and points the app at it. */
	private void serve(String upgrade) throws Exception {
		// A new temp file on each call, deleted when the JVM exits.
		props = File.createTempFile("upgrade", ".properties");
		props.deleteOnExit();
		write(props, upgrade);
		server = ContentServer.start(0, new File("stubs/animations.zip"), props);
		// Pointing upgrade_url at the server is what sends the activity's update request there.
		ServerConfig.getPrefs().putString("upgrade_url", server.getBaseUrl() + "/upgrade");
	}

	private static void click(PreferencesActivity prefs, int position) {
		// The position is the row in the list view, not a preference key; a null view and id 0 are
		// enough for the click to reach the preference.
		prefs.getListView().performItemClick(null, position, 0);
	}

	private static Preference find(PreferencesActivity prefs, int keyId) {
		return prefs.findPreference(prefs.getString(keyId));
	}

	/** Chooses check for update and waits for its answer: the toast shown last, or null for a dialog. */
	private static String checkUpdate(PreferencesActivity prefs) {
		// Row 4 is the check-for-update preference.
		click(prefs, 4);
		// Polls in Host.run(100) steps, at most 100 times, while no dialog is up and the latest
		// toast is still the checking text that the click shows; an answer dialog or any other
		// toast ends the wait.
		for (int t = 0; t < 100 && Host.dialog() == null
				&& "检查更新中，请稍等".equals(ShadowToast.getTextOfLatestToast()); t++) {
			Host.run(100);
		}
		// A dialog takes precedence over a toast, so null means an update was offered.
		return Host.dialog() != null ? null : ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void settingsFromMenuTogglePitchPreviewAndOfferUpdate() throws Exception {
		// Version 2 is newer than the version 1 the app sends in its request, and is_force 0 makes
		// this a plain offer.
		serve("version=2\ncontent=新版本说明\nurl=/files/talking.apk\nis_force=0\n");
		MainActivity main = MenuConfigTest.launchMain();
		MenuConfigTest.chooseSetting(main);
		PreferencesActivity prefs = (PreferencesActivity) Host.follow(main);
		Context app = RuntimeEnvironment.getApplication();

		CheckBoxPreference listen = (CheckBoxPreference) find(prefs, R.string.setting_listen_long_key);
		assertEquals(prefs.getString(R.string.setting_listen_long), listen.getTitle());
		assertFalse(listen.isChecked());
		// Row 0 turns the listen check box from off to on; row 1 turns the pitch switch, checked
		// at first, off.
		click(prefs, 0);
		assertTrue(SettingsPrefs.isListenLongEnabled(app));
		CheckBoxPreference pitchSwitch = (CheckBoxPreference) find(prefs, R.string.setting_switch_pitch_key);
		assertEquals(prefs.getString(R.string.setting_switch_pitch_title_summary), pitchSwitch.getSummary());
		assertTrue(pitchSwitch.isChecked());
		click(prefs, 1);
		assertFalse(SettingsPrefs.isSwitchPitchEnabled(app));
		assertEquals("1.0", find(prefs, R.string.setting_version_key).getSummary());

		// The pitch: a 0..20 slider at the stored pitch; letting go stores it and plays the preview.
		SettingsPrefs.setPitch(app, 13);
		// The slider must open at the stored 13, which shows that the dialog reads the stored
		// pitch.
		click(prefs, 2);
		SeekBar bar = (SeekBar) shadowOf((AlertDialog) Host.dialog()).getView();
		assertEquals(20, bar.getMax());
		assertEquals(13, bar.getProgress());
		// No test.wav is on storage yet; the second test shows that a damaged one there stops the
		// preview.
		assertFalse(new File(StoragePaths.appDir, "test.wav").exists());
		// Registers test1.wav with a 200 ms duration and no preparation delay, so the shadow
		// player can play the preview.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
				Uri.fromFile(new File(StoragePaths.appDir + "/test1.wav"))),
				new ShadowMediaPlayer.MediaInfo(200, 0));
		bar.setProgress(17);
		// The test calls onStopTrackingTouch itself, as letting go of the thumb would; that call
		// stores 17 and makes the preview.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(17, SettingsPrefs.getPitch(app));
		// The preview is the sample the app ships, 7 semitones up.
		short[] sample = samples(app.getAssets().open("test.wav"));
		short[] preview = samples(new FileInputStream(new File(StoragePaths.appDir, "test1.wav")));
		// Pitch 17 against a midpoint of 10 is 7 semitones, a rate ratio of 2^(7/12), about 1.498;
		// rate measures each clip, and 0.03 allows for measuring error.
		assertEquals(Math.pow(2, 7 / 12.0), TalkBackTest.rate(preview) / TalkBackTest.rate(sample), 0.03);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(prefs.player).getState());
		// With 200 ms of media, after 300 ms the preview has finished and the player has been
		// released, which is the END state.
		Host.run(300);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(prefs.player).getState());

		// Check for update: a newer version offers its notes; 确认 opens the update URL.
		Host.dialog().dismiss();
		assertNull(checkUpdate(prefs));
		String[] text = Host.dialogText(Host.dialog());
		assertEquals(prefs.getString(R.string.find_update), text[0]);
		assertEquals("新版本说明", text[1]);
		// TreeMap sorts the request params, so the string comparison doesn't depend on map order.
		assertEquals("{appid=1, channel=1, pid=1, version=1}",
				new TreeMap<String, String>(server.getLastParams("upgrade")).toString());
		((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.run(0);
		Intent view = shadowOf(prefs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(server.getBaseUrl() + "/files/talking.apk", view.getDataString());
		assertNull(Host.dialog());
	}

	@Test
	public void updateCheckAnswers() throws Exception {
		// Version 1 is not newer than the app's own, so only is_force 1 can bring up the dialog;
		// the URL is never opened because the test cancels.
		serve("version=1\ncontent=必须更新\nurl=http://127.0.0.1:1/a.apk\nis_force=1\n");
		PreferencesActivity prefs = (PreferencesActivity) Host.launch(
				new Intent(RuntimeEnvironment.getApplication(), PreferencesActivity.class));
		// A forced version is offered even when not newer; 取消 closes the dialog and opens nothing.
		assertNull(checkUpdate(prefs));
		assertEquals("必须更新", Host.dialogText(Host.dialog())[1]);
		((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.run(0);
		assertNull(Host.dialog());
		assertNull(shadowOf(prefs).getNextStartedActivity());
		// Not newer, status 0 (no upgrade info) and a body that is no JSON all read as up to date.
		write(props, "version=1\ncontent=x\nurl=/a.apk\nis_force=0\n");
		assertEquals("当前已是最新版本", checkUpdate(prefs));
		// An empty file leaves the server with no upgrade settings to answer with.
		write(props, "");
		assertEquals("当前已是最新版本", checkUpdate(prefs));
		ServerConfig.getPrefs().putString("upgrade_url", server.getBaseUrl() + "/config");
		assertEquals("当前已是最新版本", checkUpdate(prefs));
		// With a damaged sample on storage there is no preview to play: letting go still stores the pitch.
		new File(StoragePaths.appDir).mkdirs();
		// An empty test.wav is the damaged sample: it has no WAV data to shift.
		write(new File(StoragePaths.appDir, "test.wav"), "");
		click(prefs, 2);
		SeekBar bar = (SeekBar) shadowOf((AlertDialog) Host.dialog()).getView();
		bar.setProgress(4);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals(4, SettingsPrefs.getPitch(prefs));
		assertNull(prefs.player);
		assertFalse(new File(StoragePaths.appDir, "test1.wav").exists());
		Host.dialog().dismiss();
		// A request that fails shows nothing more.
		server.stop();
		// Clearing the field keeps stopServer from stopping the server a second time; the next
		// update request then has no server to reach.
		server = null;
		click(prefs, 4);
		// After 1500 ms there is still no dialog and the latest toast is still the checking text,
		// so the failed request adds neither.
		Host.run(1500);
		assertNull(Host.dialog());
		assertEquals("检查更新中，请稍等", ShadowToast.getTextOfLatestToast());
		// Without a network only its toast shows.
		shadowOf((ConnectivityManager) prefs.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		// With no active network, clicking shows the no-network toast, and no dialog follows even
		// after waiting.
		click(prefs, 4);
		assertEquals("没有可用网络，请连接后重试", ShadowToast.getTextOfLatestToast());
		Host.run(500);
		assertNull(Host.dialog());
	}

	private static void write(File file, String text) throws Exception {
		Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		out.write(text);
		out.close();
	}

	/** The 16-bit samples of a WAV with the plain 44-byte header. */
	private static short[] samples(InputStream in) throws Exception {
		byte[] bytes = in.readAllBytes();
		in.close();
		// Skips the 44-byte header and reads the rest as little-endian 16-bit samples, the WAV
		// byte order; asShortBuffer drops an odd trailing byte.
		ShortBuffer data = ByteBuffer.wrap(bytes, 44, bytes.length - 44).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
		short[] out = new short[data.remaining()];
		data.get(out);
		return out;
	}
}
