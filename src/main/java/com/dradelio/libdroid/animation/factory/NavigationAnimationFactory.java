/*
 * Declares the four animations a paged view needs: the entering and leaving ones for going to the
 * next page and for going to the previous page.
 */
package com.dradelio.libdroid.animation.factory;

import android.view.animation.Animation;

public interface NavigationAnimationFactory {

	public Animation buildNextInAnimation();

	public Animation buildNextOutAnimation();

	public Animation buildPreviousInAnimation();

	public Animation buildPreviousOutAnimation();

}
