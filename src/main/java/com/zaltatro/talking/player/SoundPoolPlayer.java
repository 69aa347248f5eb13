/*
 * Loads a playlist item's sound from app assets into this SoundPool, then polls every 100 ms with
 * a TimerTask until the sample plays. The first successful play is stopped at once, its stream id
 * is stored on the item and the listener is told loading finished. stopSound marks the task
 * stopped, releases the pool and cancels the timer. Nothing happens when the item has no sound
 * path.
 */
package com.zaltatro.talking.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class SoundPoolPlayer extends SoundPool{
	/**
	 * Each playSound replaces these, so stopSound reaches only the most recent task and timer.
	 */
	private PlayTask task;
	private Timer timer;
	private SoundPoolListener listener;
	private Context context;
	public SoundPoolPlayer(Context context, int maxStreams,
			int streamType, int srcQuality) {
		super(maxStreams, streamType, srcQuality);
		this.context=context;
	}
	public void setListener(SoundPoolListener listener){
		this.listener=listener;
	}
	public void playSound(Playlist item){
		String path=item.getSoundPath();
		if (!TextUtils.isEmpty(path)){
			AssetManager am= context.getAssets();
			try {
				AssetFileDescriptor afd=am.openFd(path);
				// Loads with priority 1; the id returned is what PlayTask polls.
				int sampleId=load(afd, 1);
				// The pool keeps its own copy of the descriptor.
				afd.close();
				timer=new Timer();
				task=new PlayTask(context,this,sampleId,timer,item,listener);
				timer.scheduleAtFixedRate(task, 0, 100);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	public void stopSound() {
		if (task!=null)
			task.setStopped(true);
		// release() frees the whole pool, so stopSound ends this player's use, not only the
		// current sound.
		release();
		if (timer!=null){
			timer.cancel();
			timer.purge();
		}
	}
	public interface SoundPoolListener{
		void onLoadComplete(SoundPool soundPool, int sampleId, int status);
	}
	private final class PlayTask extends TimerTask
	{
		private SoundPool pool;
		private int soundId;
		private Timer timer;
		private SoundPoolListener listener;
		private Playlist item;
		private AudioManager am;
		private boolean stopped;
		
		/**
		 * Keeps its own Timer so run can cancel the polling that drives it.
		 */
		PlayTask(Context context, SoundPool pool, int soundId, Timer t, Playlist item,SoundPoolListener listener){
			am=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			this.pool=pool;
			this.soundId=soundId;
			timer=t;
			this.item=item;
			this.listener=listener;
		}
		void setStopped(boolean stop){
			this.stopped=stop;
		}
		@Override
		public void run() {
			// play() returns 0 until the sample is loaded, so keep polling until it succeeds
			float gain=(float) am.getStreamVolume(AudioManager.STREAM_MUSIC)/am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int streamId=pool.play(soundId, gain, gain, 1, 0, 1.0f);
			if (streamId!=0){
				// This stream is stopped at once; only its id is kept on the item.
				pool.stop(streamId);
				item.setStreamId(streamId);
				// After stopSound the callback is skipped, but the timer below is still cancelled.
				if (listener!=null&&!stopped)
					listener.onLoadComplete(pool, soundId, 0);
				// Cancelling from inside the task ends polling after the first success.
				timer.cancel();
				timer.purge();
			}
		}
	};
}
