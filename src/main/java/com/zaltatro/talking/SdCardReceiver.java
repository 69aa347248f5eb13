/*
 * Tracks storage for the main activity. On eject it clears keepSurface, resets the scene adapter
 * and shows a toast; on mount it sets keepSurface and queues the createZhayanAnimation frames.
 */
package com.zaltatro.talking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zaltatro.talking.util.AnimationFactory;

class SdCardReceiver extends BroadcastReceiver {
	final MainActivity mainActivity;

	SdCardReceiver(MainActivity activity) {
		mainActivity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Any other action matches neither branch and is ignored.
		if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
			mainActivity.keepSurface = false;
			mainActivity.sceneAdapter.reset();
			Toast.makeText(mainActivity.getApplicationContext(),
					mainActivity.getString(R.string.sdcard_no_available),
					Toast.LENGTH_SHORT)
					.show();
		} else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
			mainActivity.keepSurface = true;
			mainActivity.sceneAdapter.setQueue(AnimationFactory
					.createZhayanAnimation());
		}
	}
}
