/*
 * Turns flings and confirmed single taps into calls on a Delegate, for use as a GestureDetector
 * listener. A fling with more than 250 px of vertical travel is ignored; otherwise horizontal
 * travel over 120 px at a speed over 200 px/s selects a delegate method.
 */
package com.dradelio.libdroid.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener
{
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private final Delegate delegate;

	public SwipeGestureDetector(final Delegate delegate)
	{
		this.delegate = delegate;
	}

	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY)
	{
		try
		{
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
			{
				// Note: We do not respond to vertical fling gestures.
			}
			else if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
			{
				// Example: start x=400, end x=200, velocityX=-300: 200 > 120 and 300 > 200, so
				// onRightSwipe runs.
				this.delegate.onRightSwipe();
			}
			else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
			{
				this.delegate.onLeftSwipe();
			}
		}
		catch (final Exception e)
		{
			// nothing
		}

		// Both handlers return false, reporting the event as not consumed.
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(final MotionEvent e)
	{
		this.delegate.onClick(e);

		return false;
	}

	public static interface Delegate
	{
		void onLeftSwipe();

		void onRightSwipe();

		void onClick(MotionEvent event);
	}
}
