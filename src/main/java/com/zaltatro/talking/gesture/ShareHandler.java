/*
 * Maps touch positions to listener callbacks by testing them against screen regions scaled from
 * GestureRegions. The constructor computes the pixel bounds once. TouchGestureDetector then calls
 * onDown, which routes a press to one callback by region, and onScroll, which reports swipes whose
 * current point lies in either middle band. touchEnabled, set from outside, decides whether
 * touches that match no region report onGestureEnd. Rectangle tests use strict bounds, so a point
 * exactly on an edge is outside.
 */
package com.zaltatro.talking.gesture;

import android.content.Context;
import android.graphics.Point;

import com.zaltatro.talking.util.AppUtils;

public class ShareHandler implements GestureRegions,TouchGestureDetector.GestureListener
{
	private MenuListener listener;
	/**
	 * Pixel bounds filled by computeRegions: rectangles as left, top, right, bottom; triangle
	 * arrays as three x,y corner pairs.
	 */
	private int[] topRegion;
	private int[] leftTriangle;
	private int[] leftRegion;
	private int[] rightRegion;
	private int[] centerRegion;
	private int[] bottomLeftRegion;
	private int[] bottomLeftTriangle;
	private int[] bottomRightRegion;
	private int[] bottomRightTriangle;
	private int[] midLeftRegion;
	private int[] midLowRegion;
	private int[] midHighRegion;
	private int[] midRightRegion;
	/**
	 * Direction code and start point of the last swipe that matched a band. onScroll compares
	 * against them to avoid repeating a callback while the same gesture goes on.
	 */
	private int lastDirection = 1;
	private float lastX,lastY;
	/**
	 * Starts false; SceneAdapter turns it off for any item except "sleep" and back on when
	 * "beforeSleep" ends.
	 */
	private boolean touchEnabled;
	
	public void setTouchEnabled(boolean touchEnabled)
	{
		this.touchEnabled = touchEnabled;
	}
	
	public ShareHandler(Context context, MenuListener listener)
	{
		this.listener = listener;
		computeRegions(context);
	}

	private void computeRegions(Context context)
	{
		// Width is index 0 and height index 1. Regions are computed only here, so a later size
		// change is not reflected until a new ShareHandler is built.
		int[] screenSize = AppUtils.getScreenSize(context);
		int screenWidth = screenSize[0];
		int screenHeight = screenSize[1];
		// Each fraction is multiplied by its axis and truncated: on a 1080x1900 screen rectTop
		// becomes {426, 1116, 675, 1282}.
		topRegion = new int[]{(int)(screenWidth*rectTop[0]),(int)(screenHeight*rectTop[1]),(int)(screenWidth*rectTop[2]),(int)(screenHeight*rectTop[3])};
		// Only three values: an x scaled by width, then two values scaled by height.
		leftTriangle = new int[]{(int)(screenWidth*triangleLeft[0]),(int)(screenHeight*triangleLeft[1]),(int)(screenHeight*triangleLeft[2])};
		leftRegion = new int[]{(int)(screenWidth*rectLeftLow[0]),(int)(screenHeight*rectLeftLow[1]),(int)(screenWidth*rectLeftLow[2]),(int)(screenHeight*rectLeftLow[3])};
		rightRegion = new int[]{(int)(screenWidth*rectRightLow[0]),(int)(screenHeight*rectRightLow[1]),(int)(screenWidth*rectRightLow[2]),(int)(screenHeight*rectRightLow[3])};
		centerRegion = new int[]{(int)(screenWidth*rectCenterLeft[0]),(int)(screenHeight*rectCenterLeft[1]),(int)(screenWidth*rectCenterLeft[2]),(int)(screenHeight*rectCenterLeft[3])};
		bottomLeftRegion = new int[]{(int)(screenWidth*rectBottomLeft[0]),(int)(screenHeight*rectBottomLeft[1]),(int)(screenWidth*rectBottomLeft[2]),(int)(screenHeight*rectBottomLeft[3])};
		// Triangle corners alternate x scaled by width and y scaled by height.
		bottomLeftTriangle = new int[]{(int)(screenWidth*triangleBottomLeft[0]),(int)(screenHeight*triangleBottomLeft[1]),(int)(screenWidth*triangleBottomLeft[2]),(int)(screenHeight*triangleBottomLeft[3]),(int)(screenWidth*triangleBottomLeft[4]),(int)(screenHeight*triangleBottomLeft[5])};
		bottomRightRegion = new int[]{(int)(screenWidth*rectBottomRight[0]),(int)(screenHeight*rectBottomRight[1]),(int)(screenWidth*rectBottomRight[2]),(int)(screenHeight*rectBottomRight[3])};
		bottomRightTriangle = new int[]{(int)(screenWidth*triangleBottomRight[0]),(int)(screenHeight*triangleBottomRight[1]),(int)(screenWidth*triangleBottomRight[2]),(int)(screenHeight*triangleBottomRight[3]),(int)(screenWidth*triangleBottomRight[4]),(int)(screenHeight*triangleBottomRight[5])};
		midLeftRegion = new int[]{(int)(screenWidth*rectMidLeft[0]),(int)(screenHeight*rectMidLeft[1]),(int)(screenWidth*rectMidLeft[2]),(int)(screenHeight*rectMidLeft[3])};
		midLowRegion = new int[]{(int)(screenWidth*rectMidLow[0]),(int)(screenHeight*rectMidLow[1]),(int)(screenWidth*rectMidLow[2]),(int)(screenHeight*rectMidLow[3])};
		midHighRegion = new int[]{(int)(screenWidth*rectMidHigh[0]),(int)(screenHeight*rectMidHigh[1]),(int)(screenWidth*rectMidHigh[2]),(int)(screenHeight*rectMidHigh[3])};
		midRightRegion = new int[]{(int)(screenWidth*rectMidRight[0]),(int)(screenHeight*rectMidRight[1]),(int)(screenWidth*rectMidRight[2]),(int)(screenHeight*rectMidRight[3])};
	}
	
	private void dispatchTap(TouchGestureDetector.MotionPoint p)
	{
		if (listener != null)
		{
			// Adjusted coordinates are compared directly against the pixel bounds.
			float x = p.getAdjustedX();
			float y = p.getAdjustedY();
			// Order sets priority: where regions overlap, the first match wins. onGestureEnd
			// fires only when no region matches and touch is enabled.
			if (inTopRegion(x, y))
				listener.onDoubleTap();
			else if (inSideRegions(x, y))
				listener.onLongPress();
			else if (inCenterRegion(x, y))
				listener.onSingleTap();
			else if (inBottomLeftRegion(x, y))
				listener.onSwipeLeft();
			else if (inBottomRightRegion(x, y))
				listener.onSwipeRight();
			else if (touchEnabled)
				listener.onGestureEnd();
		}
	}
	
	/**
	 * True inside the open rectangle or the adjoining triangle; for the triangle test the point is
	 * truncated to int first.
	 */
	private boolean inBottomRightRegion(float x, float y)
	{
		return (x > bottomRightRegion[0] && x < bottomRightRegion[2] && y > bottomRightRegion[1] && y < bottomRightRegion[3])||
				inTriangle(new Point((int) x, (int) y), new Point(bottomRightTriangle[0],bottomRightTriangle[1]), new Point(bottomRightTriangle[2],bottomRightTriangle[3]), new Point(bottomRightTriangle[4],bottomRightTriangle[5]));
	}

	private boolean inBottomLeftRegion(float x, float y)
	{
		return (x > bottomLeftRegion[0] && x < bottomLeftRegion[2] && y > bottomLeftRegion[1] && y < bottomLeftRegion[3])||
				inTriangle(new Point((int) x, (int) y), new Point(bottomLeftTriangle[0],bottomLeftTriangle[1]), new Point(bottomLeftTriangle[2],bottomLeftTriangle[3]), new Point(bottomLeftTriangle[4],bottomLeftTriangle[5]));
	}
	
	private boolean inCenterRegion(float x, float y)
	{
		return x > centerRegion[0] && x < centerRegion[2] && y > centerRegion[1]
				&& y < centerRegion[3];
	}

	/**
	 * The left and right side rectangles share one callback in dispatchTap.
	 */
	private boolean inSideRegions(float x, float y)
	{
		return (x > leftRegion[0] && x < leftRegion[2] && y > leftRegion[1] && y < leftRegion[3])||
				(x > rightRegion[0] && x < rightRegion[2] && y > rightRegion[1] && y < rightRegion[3]);
	}
	
	/**
	 * The two middle bands are tested only by onScroll, against the scroll's current point.
	 */
	private boolean inMidLeftRegion(float x, float y)
	{
		return x > midLeftRegion[0] && x < midLeftRegion[2] && y > midLeftRegion[1] && y < midLeftRegion[3];
	}
	private boolean inMidLowRegion(float x, float y)
	{
		return x > midLowRegion[0] && x < midLowRegion[2] && y > midLowRegion[1] && y < midLowRegion[3];
	}
	private boolean inTopRegion(float x, float y)
	{
		return x > topRegion[0] && x < topRegion[2] && y > topRegion[1] && y < topRegion[3];
	}
	/**
	 * Shoelace formula on integer corners: for (0,0),(4,0),(0,3) the sum is 12, giving area 6.
	 */
	private static double triangleArea(Point p1,Point p2,Point p3)
	{
		return Math.abs((p1.x*p2.y+p2.x*p3.y+p3.x*p1.y-p2.x*p1.y-p3.x*p2.y-p1.x*p3.y)/2.0);
	}
	// the point is inside when the three sub-triangles add up to the whole triangle's area
	private static boolean inTriangle(Point ap,Point bp,Point cp,Point dp)
	{
		// With triangle (0,0),(4,0),(0,3) and point (1,1) the sub-areas are 2, 1.5 and 2.5,
		// summing to 6, so it is inside. Areas from integer points are multiples of 0.5, so the
		// tolerance amounts to exact equality. Points on an edge count as inside, unlike in the
		// rectangle tests.
		return Math.abs(triangleArea(bp, cp, dp)-(triangleArea(ap,bp,cp)+triangleArea(ap, bp, dp)+triangleArea(ap,cp,dp)))<0.0001;
	}
	/**
	 * Region callbacks fire here, on the press, not on release.
	 */
	@Override
	public boolean onDown(TouchGestureDetector.MotionPoint p)
	{
		dispatchTap(p);
		return false;
	}

	@Override
	public void onShowPress(TouchGestureDetector.MotionPoint p)
	{

	}

	@Override
	public boolean onSingleTapUp(TouchGestureDetector.MotionPoint p)
	{

		return false;
	}

	@Override
	public void onLongPress(TouchGestureDetector.MotionPoint p)
	{

	}

	@Override
	public boolean onScroll(TouchGestureDetector.MotionPoint dp, TouchGestureDetector.MotionPoint ep, float distanceX, float distanceY)
	{
		if (listener != null)
		{
			float x1 = dp.getAdjustedX();
			float y1 = dp.getAdjustedY();
			float x2 = ep.getAdjustedX();
			float y2 = ep.getAdjustedY();

			// 1 and 2 are horizontal by the sign of distanceX; 3 and 4 are vertical by the sign of
			// distanceY. A tie goes vertical: distanceX -5 with distanceY 3 gives 2, while 3 with
			// 3 gives 3.
			int direction = 0;
			if (Math.abs(distanceX) > Math.abs(distanceY))
			{
				if (distanceX > 0.0F)
					direction = 1;
				else
					direction = 2;
			}
			else if (distanceY > 0.0F)
				direction = 3;
			else
				direction = 4;
			if (x1!=lastX||y1!=lastY||direction != lastDirection)//起点或运动方向变化时，触发事件。
			{
				// The band is tested with the current point ep, while lastX/lastY record the start
				// point dp. Vertical directions update the last values but call nothing.
				if (inMidLeftRegion(x2, y2))
				{
					// Last values change only when a swipe region matches. Moves outside them can
					// therefore fire onGestureEnd on every scroll event.
					lastDirection = direction;
					lastX=x1;lastY=y1;
					// Both horizontal directions give the same callback for this band.
					if (direction == 1)
						listener.onSwipeUp();
					else if (direction == 2)
						listener.onSwipeUp();
				}
				else if (inMidLowRegion(x2, y2))
				{
					lastDirection = direction;
					lastX=x1;lastY=y1;
					// In the lower band both horizontal directions call onSwipeDown.
					if (direction == 1)
						listener.onSwipeDown();
					else if (direction == 2)
						listener.onSwipeDown();
				}
				else if (touchEnabled)
					listener.onGestureEnd();
			}
		}
		return false;
	}

	@Override
	public boolean onFling(TouchGestureDetector.MotionPoint dp, TouchGestureDetector.MotionPoint ep, float velocityX, float velocityY)
	{
		return false;
	}

}
