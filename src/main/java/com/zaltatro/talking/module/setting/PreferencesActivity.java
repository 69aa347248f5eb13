/*
 * Builds the settings screen from the preferences XML and handles clicks on three of its entries.
 * A version-update click checks the network and then runs an UpdateTask on a new thread. A pitch
 * click opens a dialog with a slider. Releasing the slider stores the pitch and copies the bundled
 * sample to storage if it is missing. It then runs the native stretcher on the sample with an
 * offset of progress minus 10 and plays the result with a MediaPlayer that releases itself when
 * playback ends.
 */
package com.zaltatro.talking.module.setting;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.zaltatro.talking.R;
import com.zaltatro.talking.media.SoundStretch;
import com.zaltatro.talking.module.update.UpdateTask;
import com.zaltatro.talking.util.AppUtils;
import com.zaltatro.talking.util.FeatureChecker;
import com.zaltatro.talking.util.NetworkUtils;
import com.zaltatro.talking.util.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PreferencesActivity extends PreferenceActivity implements
		OnCompletionListener, OnPreferenceClickListener,
		OnSeekBarChangeListener {

	// Preference keys
	private String listenLongKey;
	private String versionKey;
	private String versionUpdateKey;
	SoundStretch soundStretch = new SoundStretch();

	MediaPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set, so this must stay ahead
		// of super.onCreate and addPreferencesFromResource.
		if (isFullScreen()) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		initPreferences();
	}

	/**
	 * Keys come from string resources and must match the keys in the preferences XML; a missing
	 * key makes findPreference return null and the calls below throw.
	 */
	private void initPreferences() {
		Resources res = getResources();
		listenLongKey = res.getString(R.string.setting_listen_long_key);
		versionKey = res.getString(R.string.setting_version_key);
		versionUpdateKey = res.getString(R.string.setting_version_update_key);

		CheckBoxPreference listenLongPref = (CheckBoxPreference) findPreference(listenLongKey);

		Preference versionPref = findPreference(versionKey);
		Preference versionUpdatePref = findPreference(versionUpdateKey);

		versionPref.setSummary(AppUtils.getVersionName(this));

		listenLongPref.setOnPreferenceClickListener(this);
		findPreference(res.getString(R.string.setting_pitch_key)).setOnPreferenceClickListener(this);
		versionUpdatePref.setOnPreferenceClickListener(this);
	}

	/**
	 * Always true here, so onCreate hides the title bar and goes full screen; a subclass can
	 * return false to keep the normal window.
	 */
	protected boolean isFullScreen() {
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		boolean result = true;
		if (key.equals(listenLongKey)) {
			
		} else if (key.equals(versionUpdateKey)) {
			// With no network it only shows a toast; no update thread starts.
			if(!NetworkUtils.isNetworkAvailable(this)) {
				Toast.makeText(this, "没有可用网络，请连接后重试", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "检查更新中，请稍等", Toast.LENGTH_LONG).show();
				// The task runs off the UI thread and reports back through a handler on the main
				// looper.
				UpdateTask task = new UpdateTask(this);
				new Thread(task).start();
			}
		} else if (key.equals(getString(R.string.setting_pitch_key))) {
			// The pitch: a 0..20 slider at the stored value; letting go previews it.
			SeekBar seekBar = new SeekBar(this);
			// The range 0..20 matches the clamp in SettingsPrefs.setPitch, and the stored default
			// is 8.
			seekBar.setMax(20);
			seekBar.setProgress(SettingsPrefs.getPitch(this));
			seekBar.setOnSeekBarChangeListener(this);
			new AlertDialog.Builder(this).setTitle(R.string.setting_pitch_title).setView(seekBar).show();
		} else {
			// Returning false for any other key leaves the click to the default preference
			// handling.
			result = false;
		}
		return result;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		// Stored before the preview is built, so the value is kept even if the copy or the preview
		// fails.
		SettingsPrefs.setPitch(this, seekBar.getProgress());
		// The sample ships as the asset test.wav and is put on storage the first time it is missing.
		if (!FeatureChecker.exists(StoragePaths.appDir + "/test.wav")) {
			try {
				InputStream in = getAssets().open("test.wav");
				OutputStream out = new FileOutputStream(StoragePaths.appDir + "/test.wav");
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
				out.close();
			} catch (IOException e) {
			}
		}
		// Progress 0..20 maps to a pitch offset of -10..+10, so the default of 8 gives -2. The
		// stretcher reads test.wav and writes test1.wav.
		soundStretch.native_process(StoragePaths.appDir + "/test.wav",
				StoragePaths.appDir + "/test1.wav", 0, seekBar.getProgress()-10, 0);
		// Creates a new player on every release of the thumb. onCompletion releases it. A preview
		// that could not be made or opened gives no player, and nothing plays.
		player = MediaPlayer.create(this, Uri.fromFile(new File(
				StoragePaths.appDir + "/test1.wav")));
		if (player != null) {
			player.setOnCompletionListener(this);
			player.start();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The player passed in is released, but the player field still points to that released
		// instance.
		mp.release();
	}

}
