package com.umeng.a;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK's session calls: a(Context) on pause, b(Context) on resume. It
 * only logs; nothing is sent.
 */
public class a_2 {

	public static void a(Context context) {
		Log.d("analytics", "pause " + context.getClass().getName());
	}

	public static void b(Context context) {
		Log.d("analytics", "resume " + context.getClass().getName());
	}
}
