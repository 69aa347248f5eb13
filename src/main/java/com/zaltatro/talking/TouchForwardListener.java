/*
 * Feeds every touch on the surface to the main activity's gesture detector, returning false so the
 * event is not consumed here.
 */
package com.zaltatro.talking;

import android.view.MotionEvent;
import android.view.View;

class TouchForwardListener implements View.OnTouchListener {
    final MainStartupRunnable hostRunnable;

    TouchForwardListener(MainStartupRunnable runnable) {
        hostRunnable = runnable;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hostRunnable.activity.gestureDetector.onTouchEvent(event);
        return false;
    }
}
