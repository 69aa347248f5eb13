/*
 * Front end over one WallpaperRenderer, whose drawing thread starts when the controller is built.
 * play takes a new item only when the renderer reports the current one finished, while
 * loadPlaylist(Playlist) swaps it in regardless. loadPlaylist(List) only registers paths that
 * BitmapLoader keeps decoded.
 */
package com.zaltatro.talking.player;

import java.util.List;

public class WallpaperController {
    private SurfaceProvider surfaceProvider;

    private WallpaperRenderer renderer;

    public WallpaperController(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
        this.renderer = new WallpaperRenderer(surfaceProvider.getSurfaceView());
    }

    public void setRenderCallback(WallpaperRenderer.RenderCallback callback) {
        renderer.setRenderCallback(callback);
    }

    public boolean play(Playlist playlist) {
        if (!isReady()) {
            return false;
        }
        // A renderer parked by stop() or by the pause after a non-looping item must be woken, or
        // the new item would not start.
        if (renderer.isWaiting()) {
            renderer.resume();
        }
        renderer.setItem(playlist);
        return true;
    }

    public boolean isReady() {
        return renderer.isFinished();
    }

    public void setDrawEnabled(boolean enabled) {
        renderer.setDrawEnabled(enabled);
    }

    public void loadPlaylist(List paths) {
        BitmapLoader.getInstance().addPaths(paths);
    }

    /**
     * Plays the playlist next, waking a renderer parked by stop().
     */
    public void loadPlaylist(Playlist playlist) {
        if (renderer.isWaiting()) {
            renderer.resume();
        }
        renderer.setItem(playlist);
    }

    public void stop() {
        renderer.stop();
    }
}
