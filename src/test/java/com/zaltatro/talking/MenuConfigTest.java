/*
 * Tests the menu key's popup with its single settings item, and the config refresh a later start
 * makes against the content server stub. launchMain installs the package, launches MainActivity
 * and lets time pass; chooseSetting opens the popup and clicks its first grid item. The refresh
 * test checks the request parameters the server received, the stored server config, the update
 * flag that is set and the splash screen that the next launch reaches.
 */
package com.zaltatro.talking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.talking.module.setting.PreferencesActivity;
import com.zaltatro.talking.prefs.AppPreferences;
import com.zaltatro.talking.prefs.ServerConfig;
import com.zaltatro.talking.util.FeatureChecker;
import com.zaltatro.talking.util.StoragePaths;

import java.io.File;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class MenuConfigTest {

	/** Launches MainActivity with the picture package in place and lets its menu be built. */
	public static MainActivity launchMain() {
		Host.installPackage();
		MainActivity main = (MainActivity) Host.launch(
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// Lets 2100 ms pass after the launch, enough for the menu to be built and ready.
		Host.run(2100);
		return main;
	}

	private static void menuKey(View view) {
		// A full press is sent as a down event followed by an up event to the same view.
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
	}

	/** Opens the menu with the menu key and chooses its settings item. */
	public static void chooseSetting(MainActivity main) {
		menuKey(main.getWindow().getDecorView());
		// The popup is the latest one the application's shadow has seen, so no other popup may
		// open between the key and this line.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView grid = (GridView) popup.getContentView().findViewById(R.id.menu_gridview);
		// Item 0 is the settings item, since the menu holds exactly that one item.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
	}

	private static String message() {
		String[] text = Host.dialogText(Host.dialog());
		// Null when no dialog with readable text is showing; otherwise the dialog's message.
		return text == null ? null : text[1];
	}

	@Test
	public void menuKeyTogglesPopupAndSettingsOpensPreferences() {
		MainActivity main = launchMain();
		View decor = main.getWindow().getDecorView();
		// The first menu key opens the popup, the second closes it and the third opens it again.
		menuKey(decor);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		menuKey(decor);
		assertFalse(popup.isShowing());
		menuKey(decor);
		GridView grid = (GridView) popup.getContentView().findViewById(R.id.menu_gridview);
		assertEquals(1, grid.getCount());
		View item = grid.getAdapter().getView(0, null, grid);
		assertEquals(main.getString(R.string.setting),
				((TextView) item.findViewById(R.id.menu_item_text)).getText().toString());
		assertEquals(android.R.drawable.ic_menu_manage, shadowOf(((ImageView) item
				.findViewById(R.id.menu_item_image)).getDrawable()).getCreatedFromResId());
		// The menu key on the grid (laid out and focused in the popup's window) closes the popup.
		View root = grid.getRootView();
		// Measures and lays out the popup's root at 480 by 200 pixels, so that the grid can take
		// focus and receive the key.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 200);
		assertTrue(grid.requestFocus());
		menuKey(root);
		assertFalse(popup.isShowing());
		menuKey(decor);
		// Choosing settings closes the popup and starts PreferencesActivity for a result with
		// request code 0.
		grid.performItemClick(item, 0, 0);
		assertFalse(popup.isShowing());
		ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(0, next.requestCode);
		assertEquals(PreferencesActivity.class.getName(), next.intent.getComponent().getClassName());
	}

	@Test
	public void laterStartRefreshesConfigAndAPackageChangeLeadsToTheSplash() throws Exception {
		ContentServer server = ContentServer.start(0, new File("stubs/animations.zip"), null);
		try {
			ServerConfig config = ServerConfig.getPrefs();
			// Both URLs point at the stub, so the refresh and the package check hit it and not a
			// live service.
			config.putString("config_url", server.getBaseUrl() + "/config");
			config.putString("img_package_url", server.getBaseUrl() + "/imgpackage");
			// The package this phone has is an older one.
			config.setImgPackageHash("0123");
			server.setConfigVersion(7);
			// The very first start skips the refresh.
			launchMain();
			assertNull(server.getLastParams("config"));
			// Done between the two launches, so that the second one counts as a later start and
			// does refresh.
			FeatureChecker.create(StoragePaths.downloadDir, 1);
			MainActivity main = launchMain();
			String expected = main.getString(R.string.update_imgpackage_message);
			// Waits up to 100 steps of 100 ms for the update toast to appear.
			for (int t = 0; t < 100 && !expected.equals(ShadowToast.getTextOfLatestToast()); t++) {
				Host.run(100);
			}
			assertEquals(expected, ShadowToast.getTextOfLatestToast());
			// A TreeMap sorts the parameters, so the string does not depend on the order of the
			// query; configversion 0 is what the phone sends before it has stored one.
			assertEquals("{appid=1, channel=1, configversion=0, pid=1, version=1}",
					new TreeMap<String, String>(server.getLastParams("config")).toString());
			// Version 7 and the upgrade and package URLs from the server's reply are now stored.
			assertEquals(7, config.getConfigVer());
			assertEquals(server.getBaseUrl() + "/upgrade", config.getUpgradeUrl());
			assertEquals(server.getBaseUrl() + "/imgpackage", config.getImgPackageUrl());
			assertTrue(config.getImgPackageStamp() != 0);
			// The package request carries the display width in pixels as w.
			assertEquals(String.valueOf(main.getResources().getDisplayMetrics().widthPixels),
					server.getLastParams("imgpackage").get("w"));
			assertTrue(AppPreferences.getPrefs().isImgPackageUpdate());
			// Neither the unzip folder nor the download folder exists after the refresh.
			assertFalse(new File(StoragePaths.unzipDir).exists());
			assertFalse(new File(StoragePaths.downloadDir).exists());
			// The next launch goes through the splash, which offers the update.
			Activity splash = Host.follow(Host.launch(Host.launcherIntent()));
			assertTrue(splash instanceof SplashActivity);
			Host.bindDownloadService();
			// The message gives the size to fetch, shown as 0.1M.
			expected = main.getString(R.string.update_download_message, "0.1M");
			for (int t = 0; t < 100 && !expected.equals(message()); t++) {
				Host.run(100);
			}
			assertEquals(expected, message());
		} finally {
			server.stop();
		}
	}
}
