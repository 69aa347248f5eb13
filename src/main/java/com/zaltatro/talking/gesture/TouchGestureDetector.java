package com.zaltatro.talking.gesture;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势探测器,主要负责手势的分派
 * <p/>
 * 构造实例需要使用GestureListener回调功能,TouchGestureDetector根据MotionEvent推断出手势
 * 以回调的方式传递给GestureListener.
 * <p/>
 * 如果有双击事件的监听,可以实现TouchGestureDetector.DoubleTapListener.
 * <p/>
 * 顾名思义,TouchGestureDetector对象必须在主线程内创建.
 * <p/>
 * TouchGestureDetector实例需要将获取到的MotionEvent传递给这个类才能获取到手势
 */
public class TouchGestureDetector {
    /**
     * Both lists are indexed by position and hold nulls for free slots, so that an index stored in
     * a handler message keeps pointing at the same entry. Each detector has its own.
     */
    private List activePointers = new ArrayList(10);
    private List pendingTaps = new ArrayList(5);

    private static final int STATE_SINGLE_TAP = 1;
    private static final int STATE_LONGPRESS = 2;
    private static final int STATE_CONFIRM_SINGLE_TAP = 3;
    private static final int STATE_AWAIT_SECOND_TAP = 4;

    private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    private static final int tapTimeout = ViewConfiguration.getTapTimeout();
    private static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    /**
     * Used only when no Context is given. It is squared in init, so 64 gives a limit of 4096.
     */
    private static final int doubleTapTouchSlop = 64;

    private final GestureListener listener;
    private DoubleTapListener doubleTapListener;
    private final GestureHandler handler;

    private int touchSlopSquare;
    private int doubleTapSlopSquare;
    private int minFlingVelocity;
    private int maxFlingVelocity;

    private VelocityTracker velocityTracker;

    private boolean isLongpressEnabled;

    /**
     * Compared against a squared distance, so 400 means a move of more than 20 px from the down
     * point takes the pointer out of double-tap matching.
     */
    private int moveCancelThreshold = 400;//如果移动范围超过这个值,就取消双击事件

    /**
     * 构造函数
     *
     * @param context  可以为null,此时使用默认的视图配置
     * @param listener 不能为null. 否则无法处理手势回调
     */
    public TouchGestureDetector(Context context, GestureListener listener) {
        this(context, listener, null);
    }

    /**
     * With a Handler given, messages run on that handler's Looper. Without one, the calling thread
     * must have a Looper.
     */
    public TouchGestureDetector(Context context, GestureListener listener, Handler handler) {
        if (handler != null) {
            this.handler = new GestureHandler(handler);
        } else {
            this.handler = new GestureHandler();
        }
        this.listener = listener;
        // A listener that also implements DoubleTapListener gets double-tap callbacks without a
        // separate setDoubleTapListener call.
        if (listener instanceof DoubleTapListener) {
            setDoubleTapListener((DoubleTapListener) listener);
        }
        init(context);
    }

    private void init(Context context) {
        // This runs after the handler has been created, so a null listener fails here rather than
        // on the first gesture.
        if (listener == null) {
            throw new NullPointerException("OnGestureListener must not be null");
        }

        isLongpressEnabled = true;

        int touchSlop, doubleTapSlop = doubleTapTouchSlop;
        // Without a Context, the unscaled defaults are used and doubleTapSlop stays at
        // doubleTapTouchSlop.
        if (context == null) {
            touchSlop = ViewConfiguration.getTouchSlop();
            minFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
            maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
        } else {
            final ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop();
            doubleTapSlop = configuration.getScaledDoubleTapSlop();
            minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        }
        // The square is divided by 16, so the scroll limit is a quarter of touchSlop. For example,
        // touchSlop 16 gives 256 / 16 = 16, which means a move of more than 4 px.
        touchSlopSquare = touchSlop * touchSlop / 16;
        doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
    }

    /**
     * 设置双击手势反馈.如果不需要双击功能,不用设置这个回调
     *
     * @param onDoubleTapListener
     */
    public void setDoubleTapListener(DoubleTapListener onDoubleTapListener) {
        doubleTapListener = onDoubleTapListener;
    }


    /**
     * Per-pointer state from one down to its up. downPoint and upPoint wrap MotionEvent copies
     * made with obtain(), so release() hands them back to the pool.
     */
    private class PointerState {

        private MotionPoint downPoint;
        private MotionPoint upPoint;
        private boolean isShowPressed;

        //确定down-up事件之间,没有触发移动事件,如果到超过阀值,才是真正的移动事件
        // 如果到达阀值,inSlop就标志为false
        private boolean inSlop;

        /**
         * True when this down was matched as the second tap of a double tap. Its later move and up
         * events then go to onDoubleTapEvent.
         */
        private boolean handled;// double tapListner handled

        private float lastY;
        private float lastX;

        private boolean alwaysInTapRegion;
        private boolean isStillDown;

        private PointerState(MotionEvent downEvent) {
            this(new MotionPoint(downEvent));
        }

        private PointerState(MotionPoint downPoint) {
            this.downPoint = downPoint;
            isStillDown = true;
            isShowPressed = false;
            alwaysInTapRegion = true;
            inSlop = true;
            handled = false;
        }

        @Override
        public void finalize() {
            release();
        }

        public void release() {
            if (downPoint != null) {
                downPoint.recycle();
                downPoint = null;
            }
            if (upPoint != null) {
                upPoint.recycle();
                upPoint = null;
            }
        }
    }

    /**
     * Drops the pending single-tap confirmation for this pointer, so a shown press is never
     * confirmed as a single tap.
     */
    private void showPress(PointerState state, int pointerID) {
        handler.removeMessages(STATE_CONFIRM_SINGLE_TAP, Integer.valueOf(pointerID));
        state.isShowPressed = true;
        listener.onShowPress(state.downPoint);
    }

    /**
     * Returns the first pending tap that the new down pairs with, and frees its slot. It also
     * cancels that slot's timeout message, so the expiry handler does not clear the slot after it
     * has been reused.
     */
    private PointerState findPendingTap(MotionPoint ev) {
        if (pendingTaps.isEmpty())
            return null;

        for (int i = 0; i < pendingTaps.size(); i++) {
            PointerState state = (PointerState) pendingTaps.get(i);
            if (state == null) {
                continue;
            }
            if (isWithinDoubleTap(state, ev)) {
                pendingTaps.set(i, null);
                // Handler matches message objects by identity. Small values from Integer.valueOf
                // are the cached instances that autoboxing put into obtainMessage, so the removal
                // finds them.
                handler.removeMessages(STATE_AWAIT_SECOND_TAP, Integer.valueOf(i));
                return state;
            }
        }
        return null;
    }

    private boolean isWithinDoubleTap(PointerState state, MotionPoint ev) {
        // A pair needs three things: the first tap stayed within 20 px, the new down comes at most
        // doubleTapTimeout after the first up, and the two downs are closer than the double-tap
        // slop.
        if (state.inSlop
                && ev.getEventTime() - state.upPoint.getEventTime() <= doubleTapTimeout) {
            int deltaX = (int) (state.downPoint.getAdjustedX()) - (int) (ev.getAdjustedX());
            int deltaY = (int) (state.downPoint.getAdjustedY()) - (int) (ev.getAdjustedY());
            return (deltaX * deltaX + deltaY * deltaY < doubleTapSlopSquare);
        }
        return false;
    }

    /**
     * Reuses a freed null slot before growing the list. The returned index is the key for the
     * STATE_AWAIT_SECOND_TAP message.
     */
    private int trackPendingTap(PointerState state) {
        for (int i = 0; i < pendingTaps.size(); i++) {
            if (pendingTaps.get(i) == null) {
                pendingTaps.set(i, state);
                return i;
            }
        }
        pendingTaps.add(state);
        return pendingTaps.size() - 1;
    }

    private void untrackPointer(int pointerIndex) {
        if (pointerIndex <= activePointers.size()
                && pointerIndex >= 0) {
            // The slot is set to null rather than removed, so entries for other pointer ids keep
            // their positions.
            activePointers.set(pointerIndex, null);
        }
    }

    /**
     * Slots are indexed by pointer id. An id greater than the current size is not tracked, and
     * later events for it are ignored.
     */
    private void trackActivePointer(PointerState state) {
        int id = state.downPoint.getPointerId();
        if (id < activePointers.size()) {
            activePointers.set(state.downPoint.getPointerId(), state);
        } else if (id == activePointers.size()) {
            activePointers.add(state);
        }
    }

    /**
     * 传递MotionEvent给TouchGestureDetector. TouchGestureDetector通过回调接口反馈所有定义的手势反馈
     * <p/>
     * <b>Note:you must return true for the down event (ACTION_DOWN) to receive the rest of gesture
     * and then trigger the gesture finger lift.</b>
     */
    public boolean onTouchEvent(MotionEvent event) {
        // Created lazily on the first event and recycled on the final ACTION_UP or on
        // ACTION_CANCEL.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        //add event to velocity tracker
        velocityTracker.addMovement(event);

        boolean handled = false;
        final int action = event.getAction();
        // For ACTION_DOWN and ACTION_UP this index is 0. For the POINTER variants it is the index
        // of the pointer that changed.
        final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_DOWN: {
                // The event is copied because the framework may reuse the original after dispatch,
                // while downPoint is read on later events.
                PointerState state = new PointerState(MotionEvent.obtain(event));
                trackActivePointer(state);

                // Check for double-tap
                if (doubleTapListener != null) {
                    // Pairing is only attempted while at least one earlier tap is still waiting
                    // for a second tap.
                    if (handler.hasMessages(STATE_AWAIT_SECOND_TAP)) {
                        MotionPoint point = new MotionPoint(event);
                        PointerState doubleTap = findPendingTap(point);
                        if (doubleTap != null) {
                            state.handled = true;
                            handled |= doubleTapListener.onDoubleTap(doubleTap.downPoint);//first tap
                            handled |= doubleTapListener.onDoubleTapEvent(point);// second tap
                        }
                    }
                    // A down that was paired as a second tap never schedules its own single-tap
                    // confirmation.
                    if (!state.handled) {//single tap event should wait for doubletap, if not double tapped
                        handler.sendMessageDelayed(handler.obtainMessage(STATE_CONFIRM_SINGLE_TAP, pointerIndex),
                                doubleTapTimeout);
                    }
                }
                state.lastX = state.downPoint.getAdjustedX();
                state.lastY = state.downPoint.getAdjustedY();
                if (isLongpressEnabled) {
                    handler.removeMessages(STATE_LONGPRESS, Integer.valueOf(pointerIndex));
                    // With tapTimeout 100 and longPressTimeout 500, this fires 600 ms after the
                    // down.
                    handler.sendMessageAtTime(handler.obtainMessage(STATE_LONGPRESS, pointerIndex), state
                            .downPoint.getEventTime() + tapTimeout + longPressTimeout);
                }
                // Fires tapTimeout after the down. The handler then reports onLongPress if the
                // pointer is still tracked.
                handler.sendMessageAtTime(handler.obtainMessage(STATE_SINGLE_TAP, pointerIndex),
                        state.downPoint.getEventTime() + tapTimeout);
                handled |= listener.onDown(state.downPoint);
            }
            break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                MotionPoint curEventUpPoint = new MotionPoint(event);
                // Messages and velocities are keyed by pointer id, which differs from the index once
                // an earlier pointer has lifted.
                final int pointerId = curEventUpPoint.getPointerId();
                // An up for a pointer that was never tracked produces no callbacks and cancels no
                // messages.
                if (pointerIndex >= activePointers.size() || curEventUpPoint.getPointerId() >= activePointers.size()) {
                    break;
                }
                final PointerState state = (PointerState) activePointers.get(curEventUpPoint.getPointerId());
                if (state == null) {
                    break;
                }
                //reset stillDown flag
                state.isStillDown = false;
                // Exactly one branch applies, checked in this order: second tap of a double tap,
                // press already shown, tap, fling.
                if (state.handled) {
                    handled |= doubleTapListener.onDoubleTapEvent(curEventUpPoint);
                } else if (state.isShowPressed) {
                    handler.removeMessages(STATE_CONFIRM_SINGLE_TAP, Integer.valueOf(pointerId));
                    state.isShowPressed = false;
                } else if (state.alwaysInTapRegion) {
                    // The tap becomes a pending first tap only while its confirmation is still
                    // queued. Its up copy supplies the time that isWithinDoubleTap measures
                    // against.
                    if (handler.hasMessages(STATE_CONFIRM_SINGLE_TAP, Integer.valueOf(pointerId))) {
                        handler.removeMessages(STATE_CONFIRM_SINGLE_TAP, Integer.valueOf(pointerId));
                        state.upPoint = new MotionPoint(MotionEvent.obtain(event));
                        int viewPointId = trackPendingTap(state);
                        // The window is measured from the first down, not from the up.
                        handler.sendMessageAtTime(
                                handler.obtainMessage(STATE_AWAIT_SECOND_TAP,viewPointId),
                                state.downPoint.getEventTime() + doubleTapTimeout);
                    }
                    handled = listener.onSingleTapUp(curEventUpPoint);
                } else {
                    VelocityTracker tracker = velocityTracker;
                    // Velocity is in pixels per second, capped at maxFlingVelocity. A fling needs
                    // either axis to exceed minFlingVelocity.
                    tracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    final float velocityX = tracker.getXVelocity(pointerId);
                    final float velocityY = tracker.getYVelocity(pointerId);
                    if (Math.abs(velocityY) > minFlingVelocity
                            || Math.abs(velocityX) > minFlingVelocity) {
                        handled = listener.onFling(state.downPoint, curEventUpPoint,
                                velocityX, velocityY);
                    }
                }
                // The tracker is kept on ACTION_POINTER_UP because the remaining pointers still
                // feed it.
                if (action == MotionEvent.ACTION_UP) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                state.handled = false;
                handler.removeMessages(STATE_SINGLE_TAP, Integer.valueOf(pointerId));
                handler.removeMessages(STATE_LONGPRESS, Integer.valueOf(pointerId));

                untrackPointer(curEventUpPoint.getPointerId());
                break;

            case MotionEvent.ACTION_MOVE://仅当move事件才会有多个pointer数据. 所以需要track event and pointers
                // The loop stops at the first pointer that is not tracked. Later pointers in the
                // same event are skipped.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    final MotionPoint curEventPoint = new MotionPoint(event, i);
                    if (curEventPoint.getPointerId() >= activePointers.size()) {
                        break;
                    }
                    final PointerState trackedState = (PointerState) activePointers.get(curEventPoint.getPointerId());
                    if (trackedState == null) {
                        break;
                    }

                    float x = curEventPoint.getAdjustedX();
                    float y = curEventPoint.getAdjustedY();
                    // The delta is current minus last reported position. It is only used for
                    // onScroll.
                    final float deltaX = x - trackedState.lastX;
                    final float deltaY = y - trackedState.lastY;

                    if (trackedState.handled) {
                        handled |= doubleTapListener.onDoubleTapEvent(curEventPoint);
                    } else if (trackedState.alwaysInTapRegion) {
                        final int deltaX_ = (int) (x - trackedState.downPoint.getAdjustedX());
                        final int deltaY_ = (int) (y - trackedState.downPoint.getAdjustedY());
                        int distance = (deltaX_ * deltaX_) + (deltaY_ * deltaY_);
                        // The first scroll is reported only after the squared distance from the
                        // down point exceeds touchSlopSquare. After that the pointer leaves the
                        // tap region, and its pending tap messages are cancelled.
                        if (distance > touchSlopSquare) {
                            handled = listener.onScroll(trackedState.downPoint, curEventPoint, deltaX, deltaY);
                            trackedState.lastX = curEventPoint.getAdjustedX();
                            trackedState.lastY = curEventPoint.getAdjustedY();
                            trackedState.alwaysInTapRegion = false;
                            int viewPointId = curEventPoint.getPointerId();
                            handler.removeMessages(STATE_CONFIRM_SINGLE_TAP, Integer.valueOf(viewPointId));
                            handler.removeMessages(STATE_SINGLE_TAP, Integer.valueOf(viewPointId));
                            handler.removeMessages(STATE_LONGPRESS, Integer.valueOf(viewPointId));
                        }
                        if (distance > moveCancelThreshold) {
                            trackedState.inSlop = false;
                        }
                    } else if ((Math.abs(deltaX) >= 1) || (Math.abs(deltaY) >= 1)) {
                        handled = listener.onScroll(trackedState.downPoint, curEventPoint, deltaX, deltaY);
                        trackedState.lastX = x;
                        trackedState.lastY = y;
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                cancelAll();
                break;
        }
        return handled;
    }

    private void cancelAll() {
        handler.removeMessages(STATE_SINGLE_TAP);
        handler.removeMessages(STATE_LONGPRESS);
        handler.removeMessages(STATE_CONFIRM_SINGLE_TAP);
        // The tracker is non-null here because onTouchEvent obtains it before it switches on the
        // action.
        velocityTracker.recycle();
        velocityTracker = null;
        activePointers.clear();
        pendingTaps.clear();
    }

    private class GestureHandler extends Handler {

        GestureHandler() {
            super();
        }

        GestureHandler(Handler handler) {
            super(handler.getLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message carries an Integer in obj, either a pointer key or a pendingTaps
            // index. A message without one would fail on this cast.
            final int viewPointId = (Integer) msg.obj;
            switch (msg.what) {
                case STATE_SINGLE_TAP:
                    if (viewPointId >= activePointers.size()) {
                        break;
                    }
                    final PointerState state = (PointerState) activePointers.get(viewPointId);
                    if (state != null) {
                        listener.onLongPress(state.downPoint);
                    }
                    break;

                case STATE_LONGPRESS:
                    if (viewPointId >= activePointers.size()) {
                        break;
                    }
                    final PointerState pressed = (PointerState) activePointers.get(viewPointId);
                    if (pressed != null) {
                        showPress(pressed, viewPointId);
                    }
                    break;

                case STATE_CONFIRM_SINGLE_TAP:
                    if (viewPointId >= activePointers.size()) {
                        break;
                    }
                    final PointerState tapped = (PointerState) activePointers.get(viewPointId);
                    if (tapped != null && doubleTapListener != null) {
                        // Reported only when the pointer has already lifted and its state is still
                        // present in activePointers.
                        if (!tapped.isStillDown) {// single tap
                            doubleTapListener.onSingleTapConfirmed(tapped.downPoint);
                        }
                    }
                    break;

                case STATE_AWAIT_SECOND_TAP:
                    // The double-tap window has expired, so the slot is freed and the first tap
                    // can no longer be paired: it was a single tap.
                    if (viewPointId < pendingTaps.size()) {
                        final PointerState pendingTap = (PointerState) pendingTaps.get(viewPointId);
                        if (pendingTap != null) {
                            pendingTaps.set(viewPointId, null);
                            doubleTapListener.onSingleTapConfirmed(pendingTap.downPoint);
                        }
                    }
                    break;

                default:
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }

    /**
     * One pointer of a MotionEvent. It reads the event live, so it only stays valid while that
     * event has not been recycled.
     */
    public class MotionPoint {
        private MotionEvent event;
        private int pointerIndex;

        private MotionPoint(MotionEvent event) {
            this.event = event;
            this.pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                    >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        }

        private MotionPoint(MotionEvent event, int pointerIndex) {
            this.event = event;
            this.pointerIndex = pointerIndex;
        }


        /**
         * X of this pointer, shifted by the offset between raw and view coordinates
         */
        public float getAdjustedX() {
            // The raw-minus-view offset of the primary pointer is applied to every pointer index.
            return event.getX(pointerIndex) + event.getRawX() - event.getX();
        }

        /**
         * Y of this pointer, shifted by the offset between raw and view coordinates
         */
        public float getAdjustedY() {
            return event.getY(pointerIndex) + event.getRawY() - event.getY();
        }

        public long getEventTime() {
            return event.getEventTime();
        }

        public int getPointerId() {
            return event.getPointerId(pointerIndex);
        }

        public void recycle() {
            if (event != null) {
                event.recycle();
                event = null;
            }
        }
    }

    /**
     * The listener that is used to notify when a double-tap event occurs (each tap's events are dispatched)
     */
    public interface DoubleTapListener {

        /**
         * called when a double-tap occurs. return true if you handled this event
         */
        boolean onDoubleTap(MotionPoint e);

        /**
         * called when an event within a double-tap gesture occurs,including the down,move, and up events
         * return true if you handled this event
         */
        boolean onDoubleTapEvent(MotionPoint e);

        /**
         * called when a single-tap occurs
         * return true if you handled this event
         */
        boolean onSingleTapConfirmed(MotionPoint e);
    }

    /**
     * The listener that is notified of the detected gestures
     */
    public interface GestureListener {
        /**
         * Notified on every down MotionPoint
         *
         * @param e The down motion event
         * @return If the MotionPoint is consumed.
         */
        boolean onDown(MotionPoint e);

        /**
         * The user has performed a down MotionPoint and hasn't moved yet
         * and performed a up MotionPoint. This event is considered a 'tap'
         *
         * @param e The up MotionPoint
         * @return If the MotionPoint is consumed.
         */
        boolean onSingleTapUp(MotionPoint e);

        /**
         * The user has performed a down MotionPoint
         * and not performed a up MotionPoint. Notified when this happens
         *
         * @param e The down MotionPoint that triggered this notification
         */
        void onShowPress(MotionPoint e);

        /**
         * Notified when a press is held past the tap timeout
         *
         * @param e The down MotionPoint that triggered this notification
         */
        void onLongPress(MotionPoint e);

        /**
         * The user is scrolling
         *
         * @param e1        First down MotionPoint
         * @param e2        The current move MotionPoint
         * @param distanceX The distance scrolled of the x axis since the last onScroll
         * @param distanceY The distance scrolled of the y axis since the last onScroll
         * @return If the MotionPoint is consumed.
         */
        boolean onScroll(MotionPoint e1, MotionPoint e2, float distanceX, float distanceY);

        /**
         * The user has performed a down MotionPoint followed by a finger up MotionPoint, which triggers
         * a fling.
         *
         * @param e1        The first down motion MotionPoint that started the fling.
         * @param e2        The up MotionPoint that triggered the fling.
         * @param velocityX The velocity of this fling measured in pixels per second along the x axis
         * @param velocityY The velocity of this fling measured in pixels per second along the
         *                  y axis
         * @return If the MotionPoint is consumed.
         */
        boolean onFling(MotionPoint e1, MotionPoint e2, float velocityX, float velocityY);
    }
}
