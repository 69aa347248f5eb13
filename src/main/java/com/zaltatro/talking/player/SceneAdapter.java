/*
 * Links a WallpaperController to the shared AudioPipeline through a state number. play sets 1,
 * stops a non-idle pipeline and starts an item. stop sets 2 and starts the pipeline unless it is
 * recording. reset force-stops both and sets 0. PlayerCallback reacts to item ends by chaining
 * named playlists and toggling the ShareHandler's touch flag.
 */
package com.zaltatro.talking.player;

import com.zaltatro.talking.gesture.ShareHandler;
import com.zaltatro.talking.media.AudioPipeline;
import com.zaltatro.talking.util.AnimationFactory;

import java.util.List;

public class SceneAdapter
{
	private WallpaperController player;
	private ShareHandler overlay;
	/**
	 * 0 after reset, 1 while a play() item runs, 2 after stop().
	 */
	private int state=0;
	private AudioPipeline audioPlayer;
	public SceneAdapter(SurfaceProvider surface)
	{
		player = new WallpaperController(surface);
		player.setRenderCallback(new PlayerCallback());
		audioPlayer=AudioPipeline.getInstance(this);
	}
	public void play(Playlist item)
	{
		// Ignored entirely, state included, while the player is not ready.
		if (player.isReady())
		{
			setState(1);
			if (!audioPlayer.isIdle())
				audioPlayer.stop();
			player.play(item);
		}
	}

	public void stop()
	{
		setState(2);
		if (!audioPlayer.isRecording()){
			audioPlayer.start();
		}
	}

	public WallpaperController getPlayer()
	{
		return player;
	}
	public void setQueue(List<Playlist> sequence)
	{
		player.loadPlaylist(sequence);
	}
	public void setQueue(Playlist item)
	{
		player.loadPlaylist(item);
	}
	public void setDrawEnabled(boolean enabled)
	{
		player.setDrawEnabled(enabled);
	}
	public void reset()
	{
		audioPlayer.forceStop();
		player.stop();
		setState(0);
	}
	public void pause(){
		audioPlayer.reloadSettings();
	}
	public void resume(){
		audioPlayer.updateEffects();
	}
	public void setOverlay(ShareHandler overlay){
		this.overlay=overlay;
	}
	private synchronized void setState(int s){
		state=s;
	}
	private final class PlayerCallback implements WallpaperRenderer.RenderCallback
	{
		private int count;
		@Override
		public void onItemStart(Playlist item)
		{
			// Any item except "sleep" turns touch reporting off until "beforeSleep" ends.
			if (!item.getName().equals("sleep"))
				if (overlay!=null)
					overlay.setTouchEnabled(false);
		}
		
		@Override
		public void onItemProgress(Playlist item, int percentage)
		{
			
		}
		
		@Override
		public void onItemEnd(Playlist item)
		{

			// A play() item ending in state 1 goes to stop(), which sets 2. The named chain below
			// runs only for items that end in any other state: audioRecordAnims, then beforeSleep,
			// then sleep.
			if (state == 1)
				stop();
			else if (item.getName().equals("audioRecordAnims"))
			{
				if (!audioPlayer.isIdle())
					audioPlayer.stop();
				player.loadPlaylist(AnimationFactory.createBeforeSleepAnimation());
			}
			else if (item.getName().equals("beforeSleep"))
			{
				player.loadPlaylist(AnimationFactory.createSleepAnimation());
				if (overlay!=null)
					overlay.setTouchEnabled(true);
			}
			else if (item.getName().equals("sleep"))
			{
				// Counts sleep endings: on the fifth, count exceeds 4, another animation is queued
				// and the count resets to 0.
				count++;
				if (count > 4)
				{
					setQueue(AnimationFactory.createZhayanAnimation());
					count = 0;
				}
			}
		}
		
		@Override
		public void onItemRecycle(Playlist item)
		{
			
		}
		
	}
}
