/*
 * Lazily makes one shared instance whose init only stores the given context.
 */
package com.device.orientation.sdk;

import android.content.Context;

/**
 * Stand-in for the orientation SDK: one instance that keeps the context it was initialised with.
 */
public class DeviceOrientation {
	private static DeviceOrientation instance;
	private Context context;

	public static synchronized DeviceOrientation getInstance() {
		if (instance == null) {
			instance = new DeviceOrientation();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}
}
