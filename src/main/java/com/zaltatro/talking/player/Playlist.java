package com.zaltatro.talking.player;

import java.util.List;

/**
 * What the renderer needs from a playable item. getItems holds frame file paths as Strings, and
 * getMaxVolume is used as the frame delay in milliseconds.
 */
public abstract interface Playlist {
	public abstract List getItems();

	public abstract void setLoopCount(int count);

	public abstract String getSoundPath();

	public abstract int getCallbackIndex();

	public abstract boolean isEnabled();

	public abstract int getLoopCount();

	public abstract String getName();

	public abstract int getSize();

	public abstract int getMaxVolume();

	public abstract boolean isLoop();
}
