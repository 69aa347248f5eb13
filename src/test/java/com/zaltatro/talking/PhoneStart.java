/*
 * A Robolectric lifecycle plugin that resets app and environment state before every test's
 * application is set up. It marks external storage as mounted, clears the app's folder and makes
 * every AudioRecord read from a PhoneMicrophone built with no samples. It then stops any audio
 * pipeline left from the last test and sets the listed static fields back to their defaults, as in
 * a new process.
 */
package com.zaltatro.talking;

import android.media.AudioRecord;
import android.os.Environment;

import com.zaltatro.talking.host.PhoneMicrophone;
import com.zaltatro.talking.media.AudioPipeline;
import com.zaltatro.talking.util.FeatureChecker;
import com.zaltatro.talking.util.StoragePaths;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Each test starts the app as a phone starts a freshly installed app: a new process (the app's
 * static singletons empty), storage mounted (Robolectric's default is "removed"), no files of
 * the app's on it yet and a quiet room: the microphone reads in real time, not at once.
 */
public class PhoneStart implements TestEnvironmentLifecyclePlugin {
	/**
	 * Pairs of class name and static field name; a boolean field is set to false, an int field to
	 * 0 and any other field to null.
	 */
	private static final String[][] PROCESS_STATE = {
			{ "com.zaltatro.talking.prefs.ServerConfig", "sInstance" },
			{ "com.zaltatro.talking.prefs.AppPreferences", "sInstance" },
			{ "com.zaltatro.talking.db.DownloadDao", "sInstance" },
			{ "com.zaltatro.talking.download.DownloadHelper", "service" },
			{ "com.zaltatro.talking.download.DownloadHelper", "connection" },
			{ "com.zaltatro.talking.media.AudioPipeline", "instance" },
			{ "com.zaltatro.talking.media.AudioPipeline", "errorShown" },
			{ "com.zaltatro.talking.media.AudioPipeline", "latency" },
			{ "com.zaltatro.talking.player.BitmapLoader", "instance" },
			{ "com.zaltatro.talking.module.config.ConfigUpdater", "fetching" },
			{ "cn.sharesdk.framework.AbstractWeibo", "started" } };

	@Override
	public void onSetupApplicationState() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FeatureChecker.clear(StoragePaths.appDir);
		ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
			@Override
			public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
				// Each new AudioRecord gets its own microphone, built from an empty sample array.
				return new PhoneMicrophone(new short[0], false);
			}
		});
		try {
			// The old process's audio stops with it.
			Field pipeline = AudioPipeline.class.getDeclaredField("instance");
			pipeline.setAccessible(true);
			if (pipeline.get(null) != null) {
				((AudioPipeline) pipeline.get(null)).forceStop();
			}
			for (String[] entry : PROCESS_STATE) {
				Field field = Class.forName(entry[0]).getDeclaredField(entry[1]);
				field.setAccessible(true);
				// A field of a primitive type other than boolean or int would get null, and the
				// set call would throw, which fails the setup.
				field.set(null, field.getType() == boolean.class ? Boolean.FALSE
						: field.getType() == int.class ? Integer.valueOf(0) : null);
			}
		} catch (Exception e) {
			// A missing class or field stops the run here and does not leave stale state behind.
			throw new IllegalStateException(e);
		}
	}
}
