package com.zaltatro.talking.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.preference.PreferenceManager;

import com.zaltatro.talking.Host;
import com.zaltatro.talking.MainActivity;
import com.zaltatro.talking.R;
import com.zaltatro.talking.host.PhoneMicrophone;
import com.zaltatro.talking.module.setting.PreferencesActivity;
import com.zaltatro.talking.module.setting.SettingsPrefs;
import com.zaltatro.talking.player.Playlist;
import com.zaltatro.talking.util.StoragePaths;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

/**
 * The pet listens through the microphone and repeats what it heard, from MainActivity on. The
 * test is the room: it speaks into the phone's microphone (8 kHz mono, reads blocking as a real
 * microphone's do) and hears the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class TalkBackTest {
	private static final int READ = 512; // samples per microphone read: 64 ms
	private static final int LOUD = 600;

	private final Room room = new Room();
	private final Speaker speaker = new Speaker();
	private AudioPipeline pipeline;
	private Activity main;

	@Before
	public void unpackPictures() {
		Host.installPackage();
		ShadowAudioRecord.setSourceProvider(room);
		ShadowAudioTrack.addAudioDataListener(speaker);
	}

	@After
	public void stopListening() {
		if (pipeline != null) {
			pipeline.forceStop();
		}
	}

	@Test
	public void repeatsSpeechRaisedByTheStoredPitchWithTheMouthFollowingTheLevels() {
		short[] said = room.say(0, 0, 20, 10, 12, 9, 11, 14, 0, 0, 0, 0, 0, 0, 0, 0, 20, 20, 20);
		launch();
		short[] heard = speaker.waitFor(1);
		// One frame of the recorder comes back, holding the speech at its length, 8 semitones up,
		// louder by the gain of 3 on the recorder's 0.8.
		assertEquals(AudioRecorder.delayEstimate, heard.length);
		short[] speech = slice(said, 2 * READ, 8 * READ);
		assertEquals(span(speech), span(heard), 40);
		assertEquals(Math.pow(2, 8 / 12.0), rate(heard) / rate(speech), 0.03);
		assertEquals(2.4, peak(heard) / (double) peak(speech), 0.3);
		// The 500 ms pause ended the recording: the last words never came back.
		assertEquals(1, bursts(heard));
		// The mouth showed one frame per read at its level, at the measured latency a frame.
		Playlist mouth = speaker.shown;
		assertEquals("talk", mouth.getName());
		assertEquals(AudioPipeline.latency, mouth.getFrameDelay());
		assertTrue(AudioPipeline.latency > 20);
		int[] levels = { 15, 10, 12, 9, 11, 14 };
		List items = mouth.getItems();
		assertTrue(items.size() > levels.length && items.size() < levels.length + 8);
		for (int i = 0; i < items.size(); i++) {
			int level = i < levels.length ? levels[i] : 1;
			assertEquals(StoragePaths.animationsDir + String.format("talk/zuixing_%04d.jpg.sd", level), items.get(i));
		}
		// Then it listens again.
		assertEquals("audioRecordAnims", speaker.waitShowing("audioRecordAnims"));
		assertTrue(pipeline.isRecording());
	}

	@Test
	public void withoutThePitchSwitchTheSpeechIsOnlyAmplified() {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.setting_switch_pitch_key), false).commit();
		short[] said = room.say(0, 0, 20, 10, 12);
		launch();
		short[] heard = speaker.waitFor(1);
		// The recorder's frame comes back as it was said, at 3 times the recorder's 0.8.
		assertEquals(AudioRecorder.delayEstimate, heard.length);
		for (int i = 0; i < heard.length; i++) {
			int in = 2 * READ + i < said.length ? said[2 * READ + i] : 0;
			assertEquals(2.4 * in, heard[i], 3);
		}
	}

	@Test
	public void returningFromSettingsRereadsListenLongAndPitch() {
		short[] said = room.say(0, 0, 20, 20, 20, 0, 0, 0, 0, 0, 0, 0, 0, 20, 20, 20);
		launch();
		PreferenceManager.getDefaultSharedPreferences(main).edit()
				.putBoolean(main.getString(R.string.setting_listen_long_key), true).commit();
		SettingsPrefs.setPitch(main, 12);
		Intent settings = new Intent(main, PreferencesActivity.class);
		main.startActivityForResult(settings, 0);
		shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
		// Listening long keeps the 500 ms pause inside one recording: both bursts, an octave up.
		short[] heard = speaker.waitFor(2);
		assertEquals(2 * AudioRecorder.delayEstimate, heard.length);
		assertEquals(2, bursts(heard));
		short[] speech = slice(said, 2 * READ, 3 * READ);
		assertEquals(2.0, rate(slice(heard, 0, 3 * READ)) / rate(speech), 0.06);
	}

	@Test
	public void tappingAButtonStopsListening() {
		room.say(0, 0, 0, 0, 0, 0, 0, 0, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20);
		launch();
		// The pet listens with its listening mix, and takes its listening pose once one speaks.
		assertEquals("audioRecordAnims", speaker.waitShowing("audioRecordAnims"));
		assertEquals("ting", speaker.waitShowing("ting"));
		// A tap mid-speech stops it all: nothing comes back and no new recording starts.
		main.findViewById(R.id.drum_btn).performClick();
		Host.run(1500);
		assertTrue(pipeline.isIdle());
		assertEquals(0, speaker.waitFor(0).length);
		assertEquals(1, room.opens);
	}

	@Test
	public void aFailingRecorderShowsItsToastOnce() {
		room.busy = true; // another app holds the microphone: the pet keeps trying
		launch();
		long end = System.currentTimeMillis() + 5000;
		while (room.opens < 3 && System.currentTimeMillis() < end) {
			Host.run(50);
		}
		Host.run(100);
		assertTrue(room.opens >= 3);
		// Each failed recording hands its recorder back.
		assertEquals(AudioRecord.STATE_UNINITIALIZED, room.first.getState());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("录音机出错。可能由同时开启其他录音软件导致，请检查后再试。", ShadowToast.getTextOfLatestToast());
	}

	private void launch() {
		main = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		pipeline = AudioPipeline.getInstance(null);
	}

	private static Object field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static short[] slice(short[] s, int from, int length) {
		short[] out = new short[length];
		System.arraycopy(s, from, out, 0, Math.min(length, s.length - from));
		return out;
	}

	private static int peak(short[] s) {
		int peak = 0;
		for (int i = 0; i < s.length; i++) {
			peak = Math.max(peak, Math.abs(s[i]));
		}
		return peak;
	}

	/** Samples from the first loud one to the last. */
	private static int span(short[] s) {
		int first = -1;
		int last = -1;
		for (int i = 0; i < s.length; i++) {
			if (Math.abs(s[i]) > LOUD) {
				last = i;
				first = first < 0 ? i : first;
			}
		}
		return last - first;
	}

	/** Zero crossings (between loud peaks of opposite sign) per sample, over the middle of them. */
	public static double rate(short[] s) {
		List<Integer> at = new ArrayList<Integer>();
		int sign = 0;
		for (int i = 0; i < s.length; i++) {
			int now = s[i] > LOUD ? 1 : s[i] < -LOUD ? -1 : 0;
			if (now != 0 && sign != 0 && now != sign) {
				at.add(i);
			}
			sign = now != 0 ? now : sign;
		}
		int from = at.size() / 5;
		int to = at.size() * 4 / 5;
		return (to - from) / (double) (at.get(to) - at.get(from));
	}

	/** Loud stretches parted by more than 200 ms of quiet. */
	private static int bursts(short[] s) {
		int count = 0;
		int quiet = Integer.MAX_VALUE;
		for (int i = 0; i < s.length; i++) {
			if (Math.abs(s[i]) > LOUD) {
				count += quiet > 1600 ? 1 : 0;
				quiet = 0;
			} else if (quiet < Integer.MAX_VALUE) {
				quiet++;
			}
		}
		return count;
	}

	/**
	 * The room around the phone: the app's first recording hears what was said, later ones quiet.
	 * Recorders left from earlier processes hear a quiet room too; a busy microphone fails reads.
	 */
	private class Room implements ShadowAudioRecord.AudioRecordSourceProvider {
		short[] said = new short[0];
		volatile boolean busy;
		volatile int opens;
		private AudioRecord last;
		AudioRecord first;
		private PhoneMicrophone mic;

		/** Per 64 ms read a level (0 quiet, else the mouth level it should show) of a 400 Hz tone. */
		short[] say(int... levels) {
			said = new short[levels.length * READ];
			for (int i = 0; i < said.length; i++) {
				// The recorder's level of a read is its peak * 0.8 * 159 / 26214.
				double peak = levels[i / READ] == 0 ? 0 : (levels[i / READ] + 0.5) * 26214 / 159 / 0.8;
				said[i] = (short) Math.round(peak * Math.sin(Math.PI * i / 10));
			}
			return said;
		}

		@Override
		public synchronized ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
			if (pipeline == null || record != field(field(pipeline, "recorder"), "audioRecord")) {
				return new PhoneMicrophone(new short[0], false);
			}
			if (record != last) {
				last = record;
				first = first == null ? record : first;
				mic = new PhoneMicrophone(++opens == 1 ? said : new short[0], busy);
			}
			return mic;
		}
	}

	/** The speaker: collects what is played, and notes the scene's playlist as playing begins. */
	private class Speaker implements ShadowAudioTrack.OnAudioDataWrittenListener {
		private final List<Short> heard = new ArrayList<Short>();
		Playlist shown;

		@Override
		public synchronized void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
			shown = heard.isEmpty() ? showing() : shown;
			for (int i = 0; i + 1 < data.length; i += 2) {
				heard.add((short) ((data[i] & 0xff) | (data[i + 1] << 8)));
			}
		}

		/** The name of the scene's playlist once it is the given one, or after 5 s. */
		String waitShowing(String name) {
			long end = System.currentTimeMillis() + 5000;
			while (!name.equals(showing().getName()) && System.currentTimeMillis() < end) {
				Host.run(10);
			}
			return showing().getName();
		}

		Playlist showing() {
			return (Playlist) field(field(pipeline.controller, "renderer"), "currentItem");
		}

		/** What the speaker played once the given number of frames came, or after 8 s. */
		short[] waitFor(int frames) {
			long end = System.currentTimeMillis() + 8000;
			while (size() < frames * AudioRecorder.delayEstimate && System.currentTimeMillis() < end) {
				Host.run(50);
			}
			Host.run(200);
			synchronized (this) {
				short[] out = new short[heard.size()];
				for (int i = 0; i < out.length; i++) {
					out[i] = heard.get(i);
				}
				return out;
			}
		}

		private synchronized int size() {
			return heard.size();
		}
	}
}
