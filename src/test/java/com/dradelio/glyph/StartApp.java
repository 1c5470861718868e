package com.dradelio.glyph;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: runs the launcher under Robolectric and prints the screen it opens.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Prints each visible text of the opened screen on its own line, indented by two spaces.
        Activity screen = AppHost.start();
        System.out.println("Opened " + screen.getClass().getSimpleName() + ":");
        for (String text : AppHost.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
    }
}
