/*
 * Implemented by the screen that ShareHandler reports to. Each method is one tap, press or swipe
 * direction, plus onGestureEnd.
 */
package com.zaltatro.talking.gesture;

/**
 * What ShareHandler reports for a touch in one of its regions or a swipe.
 */
public interface MenuListener {
	void onSingleTap();

	void onDoubleTap();

	void onLongPress();

	void onSwipeLeft();

	void onSwipeRight();

	void onSwipeUp();

	void onSwipeDown();

	void onGestureEnd();
}
