/*
 * Feeds hand-built config XML to the updater's response handler and checks what ends up in
 * ServerConfig and AppPreferences, with a local ContentServer answering the package-info request
 * at img_package_url. parse wraps a fragment in a config document, passes it as UTF-8 bytes to
 * onData and then calls parseConfig. The single test runs its steps in order, and each step relies
 * on the preferences the previous one left, so the steps can't be split or reordered.
 */
package com.zaltatro.talking.module.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaltatro.talking.prefs.AppPreferences;
import com.zaltatro.talking.prefs.ServerConfig;
import com.zaltatro.talking.util.FeatureChecker;
import com.zaltatro.talking.util.StoragePaths;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ConfigUpdaterTest {

	private static void parse(String xml) throws Exception {
		// ConfigResponseHandler is an inner class, so an outer ConfigUpdater instance is needed to
		// create it.
		ConfigUpdater.ConfigResponseHandler handler = new ConfigUpdater().new ConfigResponseHandler();
		handler.onData(("<?xml version=\"1.0\" encoding=\"utf-8\"?><config>" + xml + "</config>").getBytes("UTF-8"));
		handler.parseConfig();
	}

	/**
	 * Builds the smallest accepted answer (status 1) that carries a package stamp; for example,
	 * stamp(5) gives status 1 and imgpackage_stamp 5.
	 */
	private static String stamp(int stamp) {
		return "<status>1</status><imgpackage_stamp>" + stamp + "</imgpackage_stamp>";
	}

	@Test
	public void configAnswerBranches() throws Exception {
		ContentServer server = ContentServer.start(0, new File("stubs/animations.zip"), null);
		ServerConfig config = ServerConfig.getPrefs();
		AppPreferences app = AppPreferences.getPrefs();
		// Pointing img_package_url at this server is what lets the later steps see, through
		// getLastParams, whether package info was requested.
		config.putString("img_package_url", server.getBaseUrl() + "/imgpackage");
		try {
			// A status other than 1 stores nothing.
			parse("<status>0</status><configversion>9</configversion>");
			assertEquals(0, config.getConfigVer());
			// The same stamp asks for no package info.
			parse("<status>1</status><configversion>9</configversion><imgpackage_stamp>0</imgpackage_stamp>"
					+ "<api_upgrade>http://u</api_upgrade>");
			assertEquals(9, config.getConfigVer());
			assertEquals("http://u", config.getUpgradeUrl());
			assertNull(server.getLastParams("imgpackage"));
			// A new stamp while no hash is known yet marks an update.
			parse(stamp(5));
			// After the previous step the stored stamp was 0, so 5 counts as new.
			assertEquals(5, config.getImgPackageStamp());
			assertTrue(app.isImgPackageUpdate());
			assertNotNull(config.getImgPackageHash());
			// A new stamp with the same hash doesn't, and leaves the unpack marker.
			app.setImgPackageUpdate(false);
			// Puts something at StoragePaths.unzipDir first, so the exists check below shows that
			// a matching hash leaves it in place.
			FeatureChecker.create(StoragePaths.unzipDir, 1);
			// Clearing the recorded params means the appid check below can only pass if stamp 6
			// made a fresh request.
			server.getLastParams("imgpackage").clear();
			parse(stamp(6));
			assertEquals(6, config.getImgPackageStamp());
			assertEquals("1", server.getLastParams("imgpackage").get("appid"));
			assertFalse(app.isImgPackageUpdate());
			assertTrue(new File(StoragePaths.unzipDir).exists());
		} finally {
			server.stop();
		}
		// Package info with status 0 (no package) changes nothing either.
		server = ContentServer.start(0, new File("stubs/none.zip"), null);
		config.putString("img_package_url", server.getBaseUrl() + "/imgpackage");
		// The hash kept from stamp 6 shows that an answer with no package doesn't replace it.
		String hash = config.getImgPackageHash();
		try {
			parse(stamp(7));
			// The params are recorded, so the info was requested even though nothing changed.
			assertNotNull(server.getLastParams("imgpackage"));
			assertFalse(app.isImgPackageUpdate());
			assertEquals(hash, config.getImgPackageHash());
		} finally {
			server.stop();
		}
	}
}
