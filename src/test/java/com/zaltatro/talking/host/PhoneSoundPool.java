package com.zaltatro.talking.host;

import android.app.Application;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.SoundPool;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The phone's sound mixer: knows which of the app's sounds/ assets a sample loaded from an asset
 * descriptor is (by its place in the apk) and records each one played.
 */
@Implements(SoundPool.class)
public class PhoneSoundPool extends ShadowSoundPool {
	/** Asset names of the samples played, in order, by the pools of this test's app. */
	public static final List<String> played = new CopyOnWriteArrayList<String>();
	private final List<String> loaded = new ArrayList<String>();
	/** A pool left playing by an earlier test's process is not this phone's. */
	private final Application owner = RuntimeEnvironment.getApplication();

	@Implementation
	protected int _load(FileDescriptor fd, long offset, long length, int priority) throws IOException {
		AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
		for (String name : assets.list("sounds")) {
			AssetFileDescriptor asset = assets.openFd("sounds/" + name);
			asset.close();
			if (asset.getStartOffset() == offset) {
				loaded.add("sounds/" + name);
				return loaded.size();
			}
		}
		return 0;
	}

	@Override
	@Implementation(minSdk = 34)
	protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerIId) {
		if (owner == RuntimeEnvironment.getApplication()) {
			played.add(loaded.get(soundId - 1));
		}
		return super._play(soundId, left, right, priority, loop, rate, playerIId);
	}
}
