/*
 * Checks that ServerConfig falls back to the app's resource values for every setting not yet
 * stored, that the package hash has no default and reads as null, and that a stored config_url
 * overrides its resource default.
 */
package com.zaltatro.talking.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.zaltatro.talking.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {

	@Test
	public void unsetValuesComeFromTheResources() {
		Context app = RuntimeEnvironment.getApplication();
		ServerConfig config = ServerConfig.getPrefs();
		assertEquals(app.getString(R.string.config_url), config.getConfigUrl());
		assertEquals(app.getString(R.string.upgradeurl), config.getUpgradeUrl());
		assertEquals(app.getString(R.string.imgpackageurl), config.getImgPackageUrl());
		assertEquals(app.getResources().getInteger(R.integer.config_ver), config.getConfigVer());
		assertEquals(app.getResources().getInteger(R.integer.imgpackage_stamp), config.getImgPackageStamp());
		assertNull(config.getImgPackageHash());
		config.putString("config_url", "http://127.0.0.1:1/c");
		assertEquals("http://127.0.0.1:1/c", config.getConfigUrl());
	}
}
