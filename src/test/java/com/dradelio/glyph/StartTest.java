package com.dradelio.glyph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dradelio.glyph.activity.DashboardActivity;
import com.dradelio.glyph.activity.DiagnosticActivity;
import com.dradelio.glyph.model.type.ApplicationMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheDashboard() {
        Activity screen = AppHost.start();

        assertEquals(DashboardActivity.class, screen.getClass());
        assertTrue(AppHost.visibleTexts(screen).contains(screen.getString(R.string.dashboard_hintConnect)));
    }

    @Test
    public void launcherOpensTheDiagnosticListInDiagnosticMode() {
        Settings.setApplicationMode(ApplicationMode.Diagnostic);

        Activity screen = AppHost.start();

        assertEquals(DiagnosticActivity.class, screen.getClass());
        assertTrue(AppHost.visibleTexts(screen).contains("Connection"));
    }
}
