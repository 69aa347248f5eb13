package com.zaltatro.talking.prefs;

import android.content.Context;

import com.zaltatro.talking.app.TalkingApplication;

/**
 * Process-wide singleton over the app's default preferences file.
 */
public class AppPreferences extends BasePreferences {
	
	private AppPreferences(Context context, String name) {
		super(context, name);
	}
	
	private static AppPreferences sInstance;

	public static synchronized AppPreferences getPrefs() {
		if (sInstance == null) {
			Context context = TalkingApplication.getContext();
			// This name matches the default preferences file, e.g.
			// "com.zaltatro.talking_preferences", so values are shared with it.
			final String PREF_FILE = context.getPackageName() + "_preferences";
			sInstance = new AppPreferences(context, PREF_FILE);
		}
		return sInstance;
	}
	
	
	public boolean isFirstUpdate() {
		// Defaults to true, so a fresh install counts as the first update until set otherwise.
		return getBoolean("is_first_update", true);
	}

	public void setFirstUpdate(boolean isFirst) {
		putBoolean("is_first_update", isFirst);
	}

	public boolean isImgPackageUpdate() {
		return getBoolean("imgpackage_update", false);
	}

	public void setImgPackageUpdate(boolean isUpdate) {
		putBoolean("imgpackage_update", isUpdate);
	}
	
	public boolean isNewInstall() {
		return getBoolean("setting_new_install", true);
	}
	
	public void setNewInstall(boolean isNew) {
		putBoolean("setting_new_install", isNew);
	}
}
