package com.dradelio.libdroid.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

public abstract class SplashActivity extends AbstractActivity
{
	private final Handler handler = new Handler();

	@Override
	protected void onStart()
	{
		// The timer is started again on every onStart; onStop drops a redirect still pending, so
		// restarting the splash before it fires posts only one.
		super.onStart();

		final int splashTime = this.getSplashTime();

		// A splash time of zero or less never leaves the splash screen.
		if (splashTime > 0)
		{
			this.handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// Pre-execute operation
					preExecute();

					// Start the actual activity and close the splash activity
					startActivity(new Intent(SplashActivity.this, getActivityToShow()));
					// postExecute runs after finish has been requested, but while the activity is
					// still being torn down.
					finish();

					// Post-execute operation
					postExecute();
				}
			}, splashTime);
		}
	}

	@Override
	protected void onStop()
	{
		this.handler.removeCallbacksAndMessages(null);
		super.onStop();
	}

	// Method that can be used for operations that are needed before moving to
	// the next activity
	protected void preExecute()
	{
	}

	// Method that can be used for operations that are needed after moving to
	// the next activity (e.g. updating the UI)
	protected void postExecute()
	{
	}

	/***
	 * Return the activity to show after it is time to close the splash screen
	 */
	protected abstract Class<? extends Activity> getActivityToShow();

	/***
	 * Return the number of milliseconds to show the splash activity
	 */
	protected abstract int getSplashTime();
}
