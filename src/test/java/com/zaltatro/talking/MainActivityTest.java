/*
 * Drives the main screen with the placeholder package installed and checks it by the colour of the
 * last frame drawn and by the sounds recorded. Every test first lets the activity be set up, then
 * presses buttons, sends touches or broadcasts and polls until the expected colour or sound shows.
 * The player's renderer, its current playlist item and the bitmap loader's caches are reached by
 * reflection, so a renamed private field breaks these tests. Sound records are cleared before each
 * test and the player is reset after each test, so nothing carries over into the next test.
 */
package com.zaltatro.talking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.talking.host.PhoneSoundPool;
import com.zaltatro.talking.host.PhoneSurfaceView;
import com.zaltatro.talking.media.AudioPipeline;
import com.zaltatro.talking.media.AudioUtil;
import com.zaltatro.talking.player.Playlist;
import com.zaltatro.talking.util.AppUtils;
import com.zaltatro.talking.util.StoragePaths;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The main screen with the placeholder package unpacked: one solid colour per animation folder. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Each solid colour is checked through on565, because the screen shows frames in RGB_565 and
	 * not these exact values.
	 */
	static final int ZHAN = 0x4080c0, ZHAYAN = 0xe0c020, FUMO = 0xe060a0, YOUDAO = 0x20c0c0,
			ZUODAO = 0x006060, SHUIJIAO = 0x202070, ZHANDAOSHUI = 0x6040a0, HELLO = 0xf08020,
			SHANGHUATIAO = 0xa0e040, XIAHUA = 0x805020, CHUDIAN = 0xffff80, DAGU = 0xc02020,
			LIUSHENGJI = 0x602020, GANGQIN = 0x101010, CHUIKOUSHAO = 0xffa0a0, TIANPINGMU = 0xa0a0ff,
			JINGXIA = 0xff00ff;
	/** Polls of 50 ms before a wait gives up: ample for a loaded machine. */
	private static final int WAIT = 200;

	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private PhoneSurfaceView screen;

	/**
	 * The package must be installed before the activity is built, and the sound record is cleared
	 * so that a sound from an earlier test cannot satisfy awaitSound.
	 */
	@Before
	public void startWithThePackage() {
		Host.installPackage();
		PhoneSoundPool.played.clear();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// The surface view's shadow counts posted frames and reports the colour last shown, which
		// every wait below reads.
		screen = Shadow.extract(main.surfaceView);
	}

	@After
	public void parkThePlayer() {
		// Resets the scene so that its player stops before the next test starts.
		main.sceneAdapter.reset();
	}

	@Test
	public void drawsThePlayingAnimationAndKeepsThePreloadedFrames() throws Exception {
		await(ZHAN);
		// Reaches the loader's singleton and its private set of preloaded paths by reflection.
		Object loader = ReflectionHelpers.callStaticMethod(
				Class.forName("com.zaltatro.talking.player.BitmapLoader"), "getInstance");
		Set<String> preloaded = ReflectionHelpers.getField(loader, "allowedPaths");
		// Frames 1 to 15, as AudioUtil names them, must all be in the preloaded set.
		for (int i = 1; i <= 15; i++) {
			assertTrue(preloaded.contains(AudioUtil.getImagePath(i)));
		}
		for (String path : preloaded) {
			assertTrue(path, new File(path).exists());
		}
		// A preloaded frame stays usable after it was drawn.
		int drawn = screen.posted();
		// Waits until two more frames are posted after the first wait, so that preloaded frames
		// have been drawn, for at most 200 polls.
		for (int i = 0; i < WAIT && screen.posted() < drawn + 2; i++) {
			Host.run(50);
		}
		Map<String, Object> kept = ReflectionHelpers.getField(loader, "preloadedCache");
		// Iterates while holding the bitmapCache monitor, so code that locks the same object
		// cannot change the caches in the middle of the loop.
		synchronized (ReflectionHelpers.getField(loader, "bitmapCache")) {
			assertTrue(kept.containsKey(StoragePaths.animationsDir + "zhan/zhan_0001.jpg.sd"));
			for (Object frame : kept.values()) {
				assertFalse(((Bitmap) ReflectionHelpers.callInstanceMethod(frame, "getBitmap")).isRecycled());
			}
		}
	}

	@Test
	public void buttonsPlayInstrumentsAndQuestionsWithTheirSounds() {
		await(ZHAN);
		// The microphone button leaves the standing colour on screen for all five checks, which
		// take 250 ms.
		click(R.id.mike_btn);
		assertStays(ZHAN);
		click(R.id.drum_btn);
		await(DAGU);
		click(R.id.piano_btn);
		await(GANGQIN);
		click(R.id.gramophone_btn);
		await(LIUSHENGJI);
		awaitSound("sounds/liushengji.mp3");
		// The three questions come in some order, none twice, each with its sound.
		List<Integer> questions = Arrays.asList(CHUIKOUSHAO, TIANPINGMU, JINGXIA);
		List<String> sounds = Arrays.asList("sounds/chuikoushao.wav", "sounds/tianpingmu.wav", "sounds/konghe.wav");
		List<Integer> left = new ArrayList<Integer>(questions);
		while (!left.isEmpty()) {
			click(R.id.question_btn);
			int[] unseen = new int[left.size()];
			for (int i = 0; i < unseen.length; i++) {
				unseen[i] = left.get(i);
			}
			// Passes only the colours not yet seen, so a question shown a second time makes the
			// wait time out.
			int shown = await(unseen);
			// The sound list is in the same order as the colour list, so the colour's index picks
			// its sound.
			awaitSound(sounds.get(questions.indexOf(shown)));
			// Boxing is needed here: remove(int) would remove by position and not the colour
			// itself.
			left.remove(Integer.valueOf(shown));
		}
		// Compared as sets: these four sounds, and no others, were recorded whatever the order of
		// the questions.
		assertEquals(new HashSet<String>(Arrays.asList("sounds/liushengji.mp3", "sounds/konghe.wav",
				"sounds/chuikoushao.wav", "sounds/tianpingmu.wav")), new HashSet<String>(PhoneSoundPool.played));
	}

	@Test
	public void touchingThePetPlaysItsGestures() {
		// After two seconds the splash view is gone, so touches reach the surface view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, main.findViewById(R.id.splash).getVisibility());
		// Coordinates are fractions of the screen size; a third argument of 0 is a tap and not a
		// swipe.
		touch(.54f, .44f, 0);
		await(FUMO);
		awaitSound("sounds/mobizi.wav");
		touch(.5f, .63f, 0);
		await(HELLO);
		awaitSound("sounds/hellokugou.wav");
		touch(.35f, .8f, 0);
		await(ZUODAO);
		awaitSound("sounds/zuogun.wav");
		touch(.6f, .8f, 0);
		await(YOUDAO);
		awaitSound("sounds/yougun.wav");
		// Outside every region the awake pet takes no notice.
		touch(.5f, .2f, 0);
		assertStays(YOUDAO);
		// A move of .1 drags the touch a tenth of the screen width to the right before it is
		// lifted.
		touch(.35f, .7f, .1f);
		await(XIAHUA);
		// The squat plays to its end before anything else.
		touch(.54f, .44f, 0);
		assertStays(XIAHUA);
		awaitSound("sounds/squat.wav");
		await(ZHAN);
		touch(.35f, .55f, .1f);
		await(SHANGHUATIAO);
		awaitSound("sounds/jump.wav");
		await(ZHAN);
		touch(.23f, .58f, 0);
		await(CHUDIAN);
		awaitSound("sounds/tail.wav");
	}

	@Test
	public void idleListensThenSleepsBlinksEveryFifthSleepAndWakesOnATouch() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AudioPipeline pipeline = AudioPipeline.getInstance(null);
		// The test drives the idle sequence by ending items by hand and does not wait for their
		// last frames.
		awaitListening();
		end(playing());
		// Once the listening item ends, the audio pipeline must stop recording and go idle.
		assertTrue(pipeline.isIdle());
		await(ZHANDAOSHUI);
		await(SHUIJIAO);
		// Four more ends in a row still leave the item named sleep playing.
		for (int i = 0; i < 4; i++) {
			end(playing());
		}
		assertEquals("sleep", playing().getName());
		// While asleep, a touch outside every gesture region wakes the pet, which the awake pet
		// ignores.
		touch(.5f, .2f, 0);
		await(ZHAN);
		awaitListening();
		end(playing());
		await(SHUIJIAO);
		// After waking, one end of the sleep item is enough to bring up ZHAYAN.
		end(playing());
		await(ZHAYAN);
	}

	@Test
	public void pauseResetsAndTheReturnFromAboutReplaysIdle() {
		awaitListening();
		click(R.id.info_btn);
		// About is started for a result with request code 0, which the result below is sent back
		// against.
		ShadowActivity.IntentForResult about = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(AboutActivity.class.getName(), about.intent.getComponent().getClassName());
		assertEquals(0, about.requestCode);
		// Pausing must stop recording and drawing both.
		controller.pause();
		assertTrue(AudioPipeline.getInstance(null).isIdle());
		assertNoFrames();
		// The cancelled result arrives before resume, as it does when the user comes back from
		// About.
		shadowOf(main).receiveResult(about.intent, Activity.RESULT_CANCELED, null);
		int drawn = screen.posted();
		controller.resume();
		// Polls until at least one new frame is posted after resume, for at most 200 polls of 50
		// ms.
		for (int i = 0; i < WAIT && screen.posted() == drawn; i++) {
			Host.run(50);
		}
		assertTrue(screen.posted() > drawn);
		await(ZHAN);
	}

	@Test
	public void sdCardEjectStopsTheSceneAndMountBlinks() {
		await(ZHAN);
		broadcast(Intent.ACTION_MEDIA_EJECT);
		assertEquals(main.getString(R.string.sdcard_no_available), ShadowToast.getTextOfLatestToast());
		// With the card ejected, a pause and a resume must not restart drawing.
		controller.pause().resume();
		assertNoFrames();
		broadcast(Intent.ACTION_MEDIA_MOUNTED);
		await(ZHAYAN);
	}

	private void broadcast(String action) {
		// The data URI carries a file path; idling the main looper runs the receivers before this
		// returns.
		main.sendBroadcast(new Intent(action, Uri.parse("file:///sdcard")));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int button) {
		main.findViewById(button).performClick();
	}

	/** A touch at a point (fractions of the screen), moved right by the given fraction before the lift. */
	private void touch(float x, float y, float move) {
		// The screen size turns fractions into pixels: on a screen 480 wide, x = .5 is pixel 240.
		int[] size = AppUtils.getScreenSize(main);
		long t = SystemClock.uptimeMillis();
		// All events share the same down time; a non-zero move adds a MOVE event, and the UP event
		// is sent at the moved point.
		send(t, MotionEvent.ACTION_DOWN, x * size[0], y * size[1]);
		if (move != 0) {
			send(t, MotionEvent.ACTION_MOVE, (x + move) * size[0], y * size[1]);
		}
		send(t, MotionEvent.ACTION_UP, (x + move) * size[0], y * size[1]);
	}

	private void send(long down, int action, float x, float y) {
		// Event time equals down time and meta state is 0; the event goes to the surface view's
		// own dispatch.
		main.surfaceView.dispatchTouchEvent(MotionEvent.obtain(down, down, action, x, y, 0));
	}

	private Playlist playing() {
		// Reads the renderer's current item, which is null when nothing is playing; listening()
		// checks for that.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(main.sceneAdapter.getPlayer(), "renderer"),
				"currentItem");
	}

	/** The renderer reports the end of an item to the scene, as after its last frame. */
	private void end(Playlist item) {
		Object renderer = ReflectionHelpers.getField(main.sceneAdapter.getPlayer(), "renderer");
		// Calls the render callback directly, so an item ends without playing its frames.
		ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(renderer, "renderCallback"), "onItemEnd",
				ClassParameter.from(Playlist.class, item));
	}

	/** Waits until the pipeline records and the scene has switched to the listening animations. */
	private void awaitListening() {
		// Up to 200 polls of 50 ms, so ten seconds, before the assertion fails.
		for (int i = 0; i < WAIT && !listening(); i++) {
			Host.run(50);
		}
		assertTrue(listening());
	}

	private boolean listening() {
		Playlist item = playing();
		// Both must hold: the pipeline records and the current item is named audioRecordAnims.
		return AudioPipeline.getInstance(null).isRecording() && item != null
				&& item.getName().equals("audioRecordAnims");
	}

	private void awaitSound(String name) {
		// PhoneSoundPool.played records every sound asked for; it is cleared before each test.
		for (int i = 0; i < WAIT && !PhoneSoundPool.played.contains(name); i++) {
			Host.run(50);
		}
		assertTrue(name, PhoneSoundPool.played.contains(name));
	}

	/** Waits until the screen shows one of the colours; returns it. */
	private int await(int... colours) {
		// Checks every colour given on each poll; after 200 polls the error message gives the
		// colour on screen as hex.
		for (int i = 0; i < WAIT; i++) {
			for (int colour : colours) {
				if (screen.shownColour() == on565(colour)) {
					return colour;
				}
			}
			Host.run(50);
		}
		throw new AssertionError("the screen shows " + Integer.toHexString(screen.shownColour()));
	}

	private void assertStays(int colour) {
		// Five checks 50 ms apart: the colour must not change at any of them.
		for (int i = 0; i < 5; i++) {
			Host.run(50);
			assertEquals(on565(colour), screen.shownColour());
		}
	}

	private void assertNoFrames() {
		// The first 150 ms lets frames already on their way be posted; after that, 300 ms must
		// pass with no new frame.
		Host.run(150);
		int drawn = screen.posted();
		Host.run(300);
		assertEquals(drawn, screen.posted());
	}

	/** The colour as the RGB_565 frames show it. */
	private static int on565(int rgb) {
		// Each channel's top bits are kept and its highest bits are copied into the low bits, as a
		// 565 frame expands them: ZHAN 0x4080c0 becomes 0x4282c6.
		int r = rgb >> 16 & 0xff, g = rgb >> 8 & 0xff, b = rgb & 0xff;
		return (r & 0xf8 | r >> 5) << 16 | (g & 0xfc | g >> 6) << 8 | (b & 0xf8 | b >> 5);
	}
}
