package com.zaltatro.talking.prefs;

import android.content.Context;

import com.zaltatro.talking.R;
import com.zaltatro.talking.app.TalkingApplication;

/**
 * Singleton over the "server_config" file. Most getters fall back to a bundled resource value
 * until a key has been stored.
 */
public class ServerConfig extends BasePreferences {
	private ServerConfig(Context context, String name) {
		super(context, name);
		// Keeps its own Context because the base class field is private.
		this.context = context;
	}

	private static ServerConfig sInstance;
	private Context context;

	public static synchronized ServerConfig getPrefs() {
		if (sInstance == null) {
			Context context = TalkingApplication.getContext();
			final String PREF_FILE = "server_config";
			sInstance = new ServerConfig(context, PREF_FILE);
		}
		return sInstance;
	}

	public String getImgPackageUrl() {
		return getString("img_package_url",
				context.getString(R.string.imgpackageurl));
	}

	public String getUpgradeUrl() {
		return getString("upgrade_url",
				context.getString(R.string.upgradeurl));
	}

	public int getConfigVer() {
		return getInt("config_ver",
				context.getResources().getInteger(R.integer.config_ver));
	}

	public String getConfigUrl() {
		return getString("config_url",
				context.getString(R.string.config_url));
	}
	
	public long getImgPackageStamp() {
		// The resource integer is widened to long, so the bundled stamp must fit in an int.
		return getLong("imgpackage_stamp",
				context.getResources().getInteger(R.integer.imgpackage_stamp));
	}

	public void setImgPackageStamp(long imgStamp) {
		putLong("imgpackage_stamp", imgStamp);
	}
	
	public String getImgPackageHash() {
		// There is no bundled default, so this is null until setImgPackageHash has stored a hash.
		return getString("imgpackage_hash", null);
	}

	public void setImgPackageHash(String imgHash) {
		putString("imgpackage_hash", imgHash);
	}
}
