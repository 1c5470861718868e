/*
 * Checks where the launcher leads. In the normal mode it opens the dashboard with its connect
 * hint, and in the diagnostic mode stored in Settings it opens the diagnostic list. A splash
 * screen left before its time must open the dashboard only after it comes back, and only once.
 */
package com.dradelio.glyph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dradelio.glyph.activity.DashboardActivity;
import com.dradelio.glyph.activity.DiagnosticActivity;
import com.dradelio.glyph.activity.SplashScreenActivity;
import com.dradelio.glyph.model.type.ApplicationMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheDashboard() {
        Activity screen = AppHost.start();

        assertEquals(DashboardActivity.class, screen.getClass());
        assertTrue(AppHost.visibleTexts(screen).contains(screen.getString(R.string.dashboard_hintConnect)));
    }

    @Test
    public void splashLeftBeforeItsTimeOpensTheDashboardOnceWhenItComesBack() {
        ActivityController<SplashScreenActivity> splash =
                Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Left before its time, the splash starts nothing, even after two seconds of idle.
        splash.pause().stop();
        AppHost.idle(Duration.ofSeconds(2));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        // Coming back gives one redirect to the dashboard. The null from the second
        // getNextStartedActivity shows that it was started only once.
        splash.restart().resume();
        AppHost.idle(Duration.ofSeconds(2));
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void launcherOpensTheDiagnosticListInDiagnosticMode() {
        // The mode is stored before AppHost.start, so the launcher finds it when it chooses its
        // screen.
        Settings.setApplicationMode(ApplicationMode.Diagnostic);

        Activity screen = AppHost.start();

        assertEquals(DiagnosticActivity.class, screen.getClass());
        assertTrue(AppHost.visibleTexts(screen).contains("Connection"));
    }
}
