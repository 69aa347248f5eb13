package com.zaltatro.talking.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * Runs handleWork on a background thread owned by this activity, so handleWork runs off the main
 * thread.
 */
public abstract class WorkActivity extends BaseActivity {
	protected WorkHandler workHandler;
	private HandlerThread workThread;
	private static int threadCounter;
	
	protected abstract void handleWork(Message msg);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The counter only makes thread names distinct, e.g. "work0", then "work1".
		workThread = new HandlerThread("work" + threadCounter++);
		workThread.start();

		workHandler = new WorkHandler(workThread.getLooper());
	}

	public class WorkHandler extends Handler {
		public WorkHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			WorkActivity.this.handleWork(msg);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (workHandler != null) {
			// Quitting the looper ends the thread, and any messages still queued are dropped.
			workHandler.getLooper().quit();
		}
	}
}
