package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the share SDK's platform class: a named share platform bound to a context. The SDK
 * is usable between initSDK and stopSDK.
 */
public class AbstractWeibo {
	private static boolean started;
	private Context context;
	private String name;

	public AbstractWeibo(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public static void initSDK(Context context) {
		started = true;
	}

	public static void stopSDK(Context context) {
		started = false;
	}

	public static boolean isStarted() {
		return started;
	}

	public Context getContext() {
		return context;
	}

	public String getName() {
		return name;
	}
}
