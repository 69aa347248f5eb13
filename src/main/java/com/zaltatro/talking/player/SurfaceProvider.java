/*
 * Supplies the SurfaceView that WallpaperRenderer draws frames onto.
 */
package com.zaltatro.talking.player;

import android.view.SurfaceView;

public interface SurfaceProvider {
	SurfaceView getSurfaceView();
}
