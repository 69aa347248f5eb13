package com.zaltatro.talking.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/** The phone's screen behind a SurfaceView: lockCanvas draws into a screen-sized bitmap. */
@Implements(SurfaceView.class)
public class PhoneSurfaceView extends ShadowSurfaceView {
	private final Holder holder = new Holder();

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** The colour (0xRRGGBB) at the middle of the last posted frame, or -1 before any. */
	public int shownColour() {
		Bitmap shown = holder.shown;
		return shown == null ? -1 : shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) & 0xffffff;
	}

	/** How many frames have been posted. */
	public int posted() {
		return holder.posted;
	}

	static class Holder extends FakeSurfaceHolder {
		private Bitmap drawn;
		volatile Bitmap shown;
		volatile int posted;

		@Override
		public Canvas lockCanvas() {
			DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
			drawn = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
			return new Canvas(drawn);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			shown = drawn;
			posted++;
		}
	}
}
