/*
 * Runs the second half of a flip between two views. It hides the view that is showing, shows and
 * focuses the other one, and starts a 350 ms decelerating Flip3dAnimation on the view just
 * revealed. Because it is a Runnable, it can be posted to run later, for example once a first half
 * has finished.
 */
package com.dradelio.libdroid.animation.flip;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

// This class swaps two views
public final class SwapViews implements Runnable {
	private final boolean isFirstView;
	private final View view1;
	private final View view2;

	public SwapViews(boolean mIsFirstView, View view1, View view2) {
		super();
		this.isFirstView = mIsFirstView;
		this.view1 = view1;
		this.view2 = view2;
	}

	public void run() {
		// Both pivots come from view1's size and are used for whichever view is animated, so the
		// two views are expected to share dimensions.
		final float centerX = view1.getWidth() / 2.0f;
		final float centerY = view1.getHeight() / 2.0f;

		Flip3dAnimation rotation;

		// When true, view1 is the one currently showing and view2 becomes visible; when false, the
		// roles are reversed.
		if (isFirstView) {
			view1.setVisibility(View.GONE);
			view2.setVisibility(View.VISIBLE);
			view2.bringToFront();
			view2.requestFocus();

			// The angles are 90 and 0 here and -90 and 0 in the other branch, so the two
			// directions start from opposite sides.
			rotation = new Flip3dAnimation(90, 0, centerX, centerY);
		} else {
			view2.setVisibility(View.GONE);
			view1.setVisibility(View.VISIBLE);
			view1.bringToFront();
			view1.requestFocus();

			rotation = new Flip3dAnimation(-90, 0, centerX, centerY);
		}

		rotation.setDuration(350);
		rotation.setInterpolator(new DecelerateInterpolator());

		// Only the view that was just made visible is animated; the hidden one is left as it is.
		if (isFirstView)
			view2.startAnimation(rotation);
		else
			view1.startAnimation(rotation);
	}
}
