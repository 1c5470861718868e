/*
 * Supplies the page-change animations as horizontal slides across the parent. Going next moves
 * content right to left, and going previous moves it left to right. Every build method returns a
 * fresh 250 ms accelerating TranslateAnimation, so one animation instance is never shared between
 * the entering and leaving views.
 */
package com.dradelio.libdroid.animation.factory;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Stateless, so one instance can serve any number of navigations.
 */
public class LinearNavigationAnimationFactory implements
		NavigationAnimationFactory {

	@Override
	public Animation buildNextInAnimation() {
		// X runs from +1.0 to 0 parent widths: the next page starts just off the right edge.
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(250);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	@Override
	public Animation buildNextOutAnimation() {
		// X runs from 0 to -1.0 parent widths, pushing the current page off the left edge.
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(250);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	@Override
	public Animation buildPreviousInAnimation() {
		// X runs from -1.0 to 0 parent widths: the previous page returns from the left.
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(250);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	@Override
	public Animation buildPreviousOutAnimation() {
		// X runs from 0 to +1.0 parent widths, sending the current page off the right edge.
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
