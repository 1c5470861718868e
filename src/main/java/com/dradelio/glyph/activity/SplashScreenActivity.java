/*
 * The launcher screen, which lays out the splash and tells its base class which activity follows
 * it and how long the splash lasts.
 */
package com.dradelio.glyph.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dradelio.glyph.R;
import com.dradelio.glyph.Settings;
import com.dradelio.glyph.model.type.ApplicationMode;

/**
 * The launcher: shows the splash, then the dashboard, or the diagnostic list in Diagnostic mode.
 */
public class SplashScreenActivity extends GlyphSplashActivity {

    /**
     * Handed to the base class through getSplashTime.
     */
    private static final int SPLASH_TIME = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
    }

    @Override
    protected Class<? extends Activity> getActivityToShow() {
        // The mode is read each time this is asked, not cached, so a mode changed in settings
        // applies the next time the choice is made.
        return Settings.getApplicationMode() == ApplicationMode.Diagnostic
                ? DiagnosticActivity.class : DashboardActivity.class;
    }

    @Override
    protected int getSplashTime() {
        return SPLASH_TIME;
    }
}
