/*
 * Builds the two horizontal slides for moving forward a page. The incoming page enters from the
 * right and the outgoing page leaves to the left. Each call returns a new 250 ms accelerating
 * TranslateAnimation, so both can run on different views at the same time.
 */
package com.dradelio.libdroid.animation;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 
 * {@link NextAnimation} contains the animation for 'go to next page' action.
 * 
 */
@Deprecated
public final class NextAnimation {

	public static Animation inFromRight() {
		// Offsets are fractions of the parent width: X goes from +1.0 (one width to the right) to
		// 0, and Y stays 0.
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(250);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	public static Animation outToLeft() {
		// X moves from 0 to -1.0, ending one full parent width to the left.
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(250);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}
}
