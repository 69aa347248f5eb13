/*
 * Opens MainActivity and finishes the splash screen, so going back from the main screen does not
 * return to it.
 */
package com.zaltatro.talking;

import android.content.Intent;

class StartMainRunnable implements Runnable {
    final SplashActivity activity;

    StartMainRunnable(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}
