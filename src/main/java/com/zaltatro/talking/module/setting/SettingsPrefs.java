/*
 * Static readers and writers for settings kept in the default SharedPreferences, each keyed by a
 * string resource. Listen-long defaults to false, pitch to 8, and switch-pitch to true.
 */
package com.zaltatro.talking.module.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zaltatro.talking.R;

public class SettingsPrefs {

	public static boolean isListenLongEnabled(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(context.getString(R.string.setting_listen_long_key), false);
	}
	
	public static int getPitch(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		return prefs.getInt(ctx.getString(R.string.setting_pitch_key), 8);
	}
	
	/**
	 * Values are clamped to 0..20, so 25 is stored as 20 and -3 as 0. commit writes synchronously.
	 */
	public static void setPitch(Context ctx, int value) {
		if(value > 20) {
			value = 20;
		} else if (value < 0) {
			value = 0;
		}
		
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
			.putInt(ctx.getString(R.string.setting_pitch_key), value)
			.commit();
	}
	
	public static boolean isSwitchPitchEnabled(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		return prefs.getBoolean(ctx.getString(R.string.setting_switch_pitch_key), true);
	}
}
