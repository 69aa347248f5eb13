package com.zaltatro.talking.player;

import java.util.List;

/**
 * What the renderer needs from a playable item. getItems holds frame file paths as Strings, and
 * getFrameDelay is the frame delay in milliseconds.
 */
public interface Playlist {
	List getItems();

	void setStreamId(int streamId);

	String getSoundPath();

	int getCallbackIndex();

	boolean isEnabled();

	int getStreamId();

	String getName();

	int getSize();

	int getFrameDelay();

	boolean isLoop();
}
