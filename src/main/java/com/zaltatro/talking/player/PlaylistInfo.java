/*
 * Settable Playlist for one animation: frame paths, an optional sound path and a name, defaulting
 * to 100 ms per frame, enabled and looping.
 */
package com.zaltatro.talking.player;

import java.util.List;

public class PlaylistInfo implements Playlist {
	private int streamId;
	private int frameDelay = 100;
	private boolean enabled = true;
	private boolean loop = true;
	private List items;
	private String soundPath;
	private String name;

	public void setItems(List items) {
		this.items = items;
	}

	public List getItems() {
		return items;
	}

	public void setSoundPath(String path) {
		this.soundPath = path;
	}

	public String getSoundPath() {
		return soundPath;
	}

	/**
	 * Always 0, so the renderer starts this item's sound with its first frame.
	 */
	public int getCallbackIndex() {
		return 0;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void setStreamId(int streamId) {
		this.streamId = streamId;
	}

	public int getStreamId() {
		return streamId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * A missing item list counts as 0 frames instead of failing.
	 */
	public int getSize() {
		return items != null ? items.size() : 0;
	}

	public int getFrameDelay() {
		return frameDelay;
	}

	public void setFrameDelay(int delay) {
		frameDelay = delay;
	}

	@Override
	public boolean isLoop() {
		return loop;
	}

	public void setLoop(boolean loop) {
		this.loop = loop;
	}

	/**
	 * Shows name, sound path and frame count, with 0 frames for a missing list.
	 */
	public String toString() {
		return "name=" + name + ", " + "soundPath=" + soundPath + " size="
				+ (items != null ? items.size() : 0);
	}
}
