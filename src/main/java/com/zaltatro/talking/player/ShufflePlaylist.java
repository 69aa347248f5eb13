/*
 * Playlist of other playlists that the renderer plays one after another; getSize counts these
 * children, not frames.
 */
package com.zaltatro.talking.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShufflePlaylist extends PlaylistInfo {

    private boolean repeat;

    private List queue = new ArrayList();

    public void addItem(Playlist item) {
        // Null items are skipped.
        if (item != null) {
            queue.add(item);
        }
    }

    /**
     * Out-of-range indices give null, which the renderer treats as nothing to draw.
     */
    public Playlist getItem(int index) {
        return index >= 0 && index < queue.size() ? (Playlist) queue.get(index)
                : null;
    }

    public boolean isRepeat() {
        return repeat;
    }

    @Override
    public int getSize() {
        return queue.size();
    }

    public void shuffle() {
        if (queue.size() > 0) {
            Collections.shuffle(queue);
        }
    }
}
