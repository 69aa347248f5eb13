package com.zaltatro.talking.gesture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zaltatro.talking.util.AppUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TouchGestureDetectorTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<String> heard = new ArrayList<String>();
	private final int[] screen = AppUtils.getScreenSize(context);
	private TouchGestureDetector detector;
	private long down;
	private long time;
	private Object[] fling;

	@Test
	public void aHeldPressIsReportedAfterTheTapTimeoutAndShownAfterTheLongPressTimeout() {
		detector = new TouchGestureDetector(context, (TouchGestureDetector.GestureListener) recorder(
				TouchGestureDetector.GestureListener.class));
		send(MotionEvent.ACTION_DOWN, 10, 10);
		idle(ViewConfiguration.getTapTimeout() - 1);
		assertEquals(Arrays.asList("onDown"), heard);
		idle(1);
		assertEquals(Arrays.asList("onDown", "onLongPress"), heard);
		idle(ViewConfiguration.getLongPressTimeout());
		send(MotionEvent.ACTION_UP, 10, 10);
		assertEquals(Arrays.asList("onDown", "onLongPress", "onShowPress"), heard);
		heard.clear();
		// A quick tap is a tap and nothing more.
		send(MotionEvent.ACTION_DOWN, 10, 10);
		idle(ViewConfiguration.getTapTimeout() - 1);
		send(MotionEvent.ACTION_UP, 10, 10);
		idle(1000);
		assertEquals(Arrays.asList("onDown", "onSingleTapUp"), heard);
	}

	@Test
	public void aSecondDownNearAndWithinTheTimeoutOfTheFirstDownIsADoubleTap() {
		detector = new TouchGestureDetector(context, (TouchGestureDetector.GestureListener) recorder(
				TouchGestureDetector.GestureListener.class, TouchGestureDetector.DoubleTapListener.class));
		int timeout = ViewConfiguration.getDoubleTapTimeout();
		tap(100, 100);
		idle(timeout - 1);
		tap(110, 110);
		assertEquals(Arrays.asList("onDown", "onSingleTapUp", "onDoubleTap", "onDoubleTapEvent", "onDown",
				"onDoubleTapEvent"), heard);
		idle(1000);
		heard.clear();
		// The time counts from the first down, the place from the first down too; a tap left
		// unpaired is confirmed as a single tap when its time is up.
		send(MotionEvent.ACTION_DOWN, 100, 100);
		idle(50);
		send(MotionEvent.ACTION_UP, 100, 100);
		idle(timeout - 50);
		tap(100, 100);
		tap(100 + ViewConfiguration.get(context).getScaledDoubleTapSlop(), 100);
		idle(1000);
		assertEquals(Arrays.asList("onDown", "onSingleTapUp", "onSingleTapConfirmed", "onDown", "onSingleTapUp",
				"onDown", "onSingleTapUp", "onSingleTapConfirmed", "onSingleTapConfirmed"), heard);
	}

	@Test
	public void aSecondFingerFlingsAfterTheFirstLifts() {
		detector = new TouchGestureDetector(context, (TouchGestureDetector.GestureListener) recorder(
				TouchGestureDetector.GestureListener.class));
		down = SystemClock.uptimeMillis();
		fingers(MotionEvent.ACTION_DOWN, 0, 100);
		fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 100, 1, 300);
		fingers(MotionEvent.ACTION_POINTER_UP, 0, 100, 1, 300);
		// The second finger, now at index 0, moves 20 px each 10 ms and lifts.
		for (int x = 320; x <= 380; x += 20) {
			fingers(MotionEvent.ACTION_MOVE, 1, x);
		}
		fingers(MotionEvent.ACTION_UP, 1, 380);
		assertEquals(Arrays.asList("onDown", "onDown", "onSingleTapUp", "onScroll", "onScroll", "onScroll",
				"onScroll", "onFling"), heard);
		assertEquals(2000, (Float) fling[2], 300);
	}

	@Test
	public void tapsHitTheRegionsOfTheScreenWithinStrictEdges() {
		ShareHandler regions = shareHandler();
		tapAt(.5f, .63f);
		tapAt(.23f, .58f);
		tapAt(.8f, .58f);
		tapAt(.54f, .44f);
		tapAt(.35f, .8f);
		tapAt(.2f, .84f);
		tapAt(.6f, .8f);
		tapAt(.76f, .86f);
		assertEquals(Arrays.asList("onDoubleTap", "onLongPress", "onLongPress", "onSingleTap", "onSwipeLeft",
				"onSwipeLeft", "onSwipeRight", "onSwipeRight"), heard);
		heard.clear();
		// Rectangle edges are outside, triangle edges inside.
		int y = (int) (screen[1] * .44f);
		tap((int) (screen[0] * .38f), y);
		tap((int) (screen[0] * .38f) + 1, y);
		tap((int) (screen[0] * .479f), (int) (screen[1] * .8f));
		tap((int) (screen[0] * .229f), (int) (screen[1] * .8f));
		assertEquals(Arrays.asList("onSingleTap", "onSwipeLeft"), heard);
		heard.clear();
		// A touch outside every region counts only while touch is enabled.
		tapAt(.5f, .2f);
		regions.setTouchEnabled(true);
		tapAt(.5f, .2f);
		assertEquals(Arrays.asList("onGestureEnd"), heard);
	}

	@Test
	public void sidewaysSwipesFireOncePerStartAndDirectionByTheRegionTheyReach() {
		shareHandler();
		float y = screen[1] * .55f;
		send(MotionEvent.ACTION_DOWN, screen[0] * .35f, y);
		send(MotionEvent.ACTION_MOVE, screen[0] * .45f, y);
		send(MotionEvent.ACTION_MOVE, screen[0] * .5f, y);
		send(MotionEvent.ACTION_MOVE, screen[0] * .4f, y);
		send(MotionEvent.ACTION_UP, screen[0] * .4f, y);
		assertEquals(Arrays.asList("onSwipeUp", "onSwipeUp"), heard);
		swipe(.35f, .5f, .35f, .6f);
		swipe(.35f, .7f, .45f, .7f);
		assertEquals(Arrays.asList("onSwipeUp", "onSwipeUp", "onSwipeDown"), heard);
	}

	private ShareHandler shareHandler() {
		ShareHandler regions = new ShareHandler(context, (MenuListener) recorder(MenuListener.class));
		detector = new TouchGestureDetector(context, regions);
		return regions;
	}

	/** A listener of the given types that notes the name of each call. */
	private Object recorder(Class<?>... types) {
		return Proxy.newProxyInstance(getClass().getClassLoader(), types, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				heard.add(method.getName());
				fling = method.getName().equals("onFling") ? args : fling;
				return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
			}
		});
	}

	private void swipe(float x, float y, float toX, float toY) {
		send(MotionEvent.ACTION_DOWN, x * screen[0], y * screen[1]);
		send(MotionEvent.ACTION_MOVE, toX * screen[0], toY * screen[1]);
		send(MotionEvent.ACTION_UP, toX * screen[0], toY * screen[1]);
	}

	private void tapAt(float x, float y) {
		tap(x * screen[0], y * screen[1]);
	}

	private void tap(float x, float y) {
		send(MotionEvent.ACTION_DOWN, x, y);
		send(MotionEvent.ACTION_UP, x, y);
	}

	/** An event 10 ms after the last one, of fingers given as id and x pairs, all at y 500. */
	private void fingers(int action, int... idAndX) {
		int count = idAndX.length / 2;
		int[] ids = new int[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			ids[i] = idAndX[2 * i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = idAndX[2 * i + 1];
			coords[i].y = 500;
		}
		time += 10;
		detector.onTouchEvent(MotionEvent.obtain(down, down + time, action, count, ids, coords, 0, 1, 1, 0, 0, 0, 0));
	}

	private void send(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			down = now;
		}
		detector.onTouchEvent(MotionEvent.obtain(down, now, action, x, y, 0));
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
