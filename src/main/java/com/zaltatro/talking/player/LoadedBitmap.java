/*
 * Pairs a decoded frame with a flag telling the renderer whether to recycle it after drawing.
 */
package com.zaltatro.talking.player;

import android.graphics.Bitmap;

class LoadedBitmap {
	private boolean recycleAfterUse;
	private Bitmap bitmap;

	public LoadedBitmap(boolean recycle, Bitmap bitmap) {
		this.recycleAfterUse = recycle;
		this.bitmap = bitmap;
	}

	public boolean shouldRecycle() {
		return recycleAfterUse;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
