package com.dradelio.libdroid.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * 
 * Custom Animation class that expands or collapses a view,
 * currently this is done by changing the bottom margin of the view.
 */
public class ExpandAnimation extends Animation {

	private int marginStart;
	private int marginEnd;
	private View view;
	private LinearLayout.LayoutParams layoutParams;
	private boolean ended = false;

	/**
	 * The view's layout params must be LinearLayout.LayoutParams, otherwise the cast throws. The
	 * direction is chosen once, here: a zero bottom margin collapses to minus the current height,
	 * and any other margin expands back to 0.
	 */
	public ExpandAnimation(View v, int duration) {
		setDuration(duration);
		view = v;
		layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
		marginStart = layoutParams.bottomMargin;
		// If the view has not been laid out yet its height is 0, so both ends are 0 and nothing
		// moves.
		marginEnd = (marginStart == 0 ? 0 - view.getHeight() : 0);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		// Frames before the end interpolate the margin. For example, going from 0 to -200 at time
		// 0.5 gives -100.
		if (interpolatedTime < 1.0f) {
			int newMargin = marginStart
					+ (int) ((marginEnd - marginStart) * interpolatedTime);
			layoutParams.bottomMargin = newMargin;
			view.requestLayout();
		} else if (!ended) {
			layoutParams.bottomMargin = marginEnd;
			view.requestLayout();
			ended = true;
		}
	}

	/**
	 * open the view by resetting its bottom margin
	 * 
	 * @param v
	 *            view
	 */
	public static void open(View v) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
		layoutParams.bottomMargin = 0;
	}

	/**
	 * close the view
	 * 
	 * @param v
	 *            view
	 * @param size
	 *            bottom margin to apply
	 */
	public static void close(View v, int size) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
		layoutParams.bottomMargin = size;
	}

}
