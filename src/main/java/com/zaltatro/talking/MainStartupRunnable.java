/*
 * Runs after startup: hides the splash view, sends surface touches to the activity's gesture
 * detector when both surface and detector exist, then builds the menu.
 */
package com.zaltatro.talking;

import android.view.View;

class MainStartupRunnable implements Runnable {
    final MainActivity activity;

    MainStartupRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.findViewById(R.id.splash).setVisibility(View.GONE);
        if (activity.surfaceView != null && activity.gestureDetector != null) {
            activity.surfaceView.setOnTouchListener(new TouchForwardListener(this));
        }
        activity.initMenu();
    }
}
