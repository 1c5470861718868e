package com.dradelio.libdroid.animation.listener;

import android.view.animation.Animation;

/**
 * Animation listener for callers that only care about the end of an animation; start and repeat
 * are ignored.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

	/**
	 * Empty, so subclasses need only implement onAnimationEnd.
	 */
	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

}
