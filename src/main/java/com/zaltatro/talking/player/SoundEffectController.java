/*
 * Plays item sounds for the renderer and sets the playback volume once a sample has loaded.
 */
package com.zaltatro.talking.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Plays an item's sound through a SoundPoolPlayer that is created on first use and dropped by
 * release. The next item then gets a fresh pool.
 */
class SoundEffectController implements SoundPoolPlayer.SoundPoolListener {
	private SoundPoolPlayer soundPool;

	private AudioManager audioManager;
	private Context context;

	SoundEffectController(Context context) {
		this.context = context;
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
	}

	synchronized void play(Playlist item) {
		if (soundPool == null) {
			soundPool = new SoundPoolPlayer(context,
					3, AudioManager.STREAM_MUSIC, 0);
			soundPool.setListener(this);
		}
		soundPool.playSound(item);
	}

	/**
	 * The stream id is unused; any finished item releases the whole pool.
	 */
	void onSoundFinished(int streamId) {
		release();
	}

	/**
	 * Shares the lock with play, so the pool is not dropped while play is using it.
	 */
	synchronized void release() {
		if (soundPool != null) {
			soundPool.stopSound();
			soundPool = null;
		}
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		float streamVolumeCurrent = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Volume is the music stream's level as a fraction: level 6 of 15 gives 0.4 in both
		// channels, then priority 1, no loop and rate 1.
		float volume = streamVolumeCurrent / streamVolumeMax;
		soundPool.play(sampleId, volume, volume, 1, 0, 1f);
	}
}
