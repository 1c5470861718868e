package com.dradelio.glyph;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradelio.glyph.activity.SplashScreenActivity;
import com.dradelio.glyph.device.GlyphFacade;
import com.dradelio.glyph.model.Glyph;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the system's part for the app under Robolectric: starts the launcher and opens the
 * activities that the app starts.
 */
public final class AppHost {

    /** Starts the launcher as the system would, lets the splash move on, and opens its next screen. */
    public static Activity start() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Two seconds is past the splash's 1500 ms, so the splash has asked to start its next
        // screen.
        idle(Duration.ofSeconds(2));
        return openStarted();
    }

    /** Opens the activity that the app last asked to start. */
    public static Activity openStarted() {
        // Takes the intent off Robolectric's queue, so each call gets the next one. With nothing
        // started it is null, and the next line throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup drives the activity through create, start and resume, as the system would.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs the main-looper tasks the new screen has posted.
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Connects the app's mocked device through GlyphFacade, as its rows do, and waits for it and
     * for the device info that a shown dashboard asks for 500 ms after the connection.
     */
    public static Glyph connectMockedGlyph() {
        GlyphFacade.connect(new Glyph("Mocked Glyph"), null);
        // Two seconds covers the request the dashboard sends 500 ms after the connection.
        idle(Duration.ofSeconds(2));
        return GlyphFacade.getConnectedGlyph();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** The texts of the shown views of a screen, its action bar included, in tree order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is hidden, so the whole subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
