/*
 * Builds the two horizontal slides for moving back a page. The incoming page enters from the left
 * and the outgoing page leaves to the right. Each call returns a new TranslateAnimation of 250 ms
 * with an accelerating interpolator.
 */
package com.dradelio.libdroid.animation;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 
 * {@link PreviousAnimation} contains the animation for 'go to previous page'
 * action.
 * 
 */
@Deprecated
public final class PreviousAnimation {

	public static Animation inFromLeft() {
		// Offsets are fractions of the parent width: X goes from -1.0 (one width to the left) to
		// 0, and Y stays 0.
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(250);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	public static Animation outToRight() {
		// X moves from 0 to +1.0, ending one full parent width to the right, so the old page exits
		// opposite to the one entering.
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(250);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

}
