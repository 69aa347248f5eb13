/*
 * Screen regions as fractions of width and height. Rectangles are left, top, right, bottom.
 * Triangles are three x,y corner pairs, except triangleLeft, which holds an x, a y and a third
 * fraction. ShareHandler scales all of them to pixels.
 */
package com.zaltatro.talking.gesture;

public interface GestureRegions
{
	float[] triangleLeft = new float[]{.52f,.5875f,.2f};
	float[] rectTop = new float[]{.395f,.5875f,.625f,.675f};
	float[] rectLeftLow = new float[]{.1666f,.5f,.2916f,.6625f};
	float[] rectRightLow = new float[]{.729f,.5f,.854f,.6625f};
	float[] rectCenterLeft = new float[]{.38f,.3875f,.7f,.4875f};
	float[] rectBottomLeft = new float[]{.229f,.725f,.479f,.875f};
	float[] triangleBottomLeft = new float[]{.229f,.725f,.229f,.8625f,.083f,.8625f};
	float[] rectBottomRight = new float[]{.479f,.725f,.729f,.875f};
	float[] triangleBottomRight = new float[]{.729f,.725f,.729f,.875f,.875f,.875f};
	float[] rectMidLeft = new float[]{.29f,.475f,.75f,.625f};
	float[] rectMidLow = new float[]{.29f,.625f,.75f,.7625f};
	float[] rectMidHigh = new float[]{.29f,.475f,.52f,.7625f};
	float[] rectMidRight = new float[]{.52f,.475f,.75f,.7625f};
}
