/*
 * Base class for splash screens. getSplashTime milliseconds after onStart, it opens the activity
 * from getActivityToShow and finishes itself. A time of zero or less posts nothing, so the splash
 * stays on screen.
 */
package com.dradelio.glyph.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.dradelio.libdroid.activity.AbstractActivity;

public abstract class GlyphSplashActivity extends AbstractActivity {

    private final Handler handler = new Handler();

    @Override
    protected void onStart() {
        super.onStart();
        int splashTime = getSplashTime();
        if (splashTime > 0) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    // The target is asked for when the delay ends, not at onStart.
                    Class<? extends Activity> activityToShow = getActivityToShow();
                    Intent intent = new Intent(GlyphSplashActivity.this, activityToShow);
                    if (activityToShow == DashboardActivity.class)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    startActivity(intent);
                    finish();
                }
            }, splashTime);
        }
    }

    @Override
    protected void onStop() {
        // A splash left before its time opens nothing; onStart posts the redirect again.
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }


    protected abstract Class<? extends Activity> getActivityToShow();


    protected abstract int getSplashTime();
}
