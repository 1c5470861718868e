/*
 * Opens the tutorial from the dashboard's tutorial frame, checks its page count, and jumps to the
 * fifth page through the second tab. Pausing and resuming quickly must keep that page's image, and
 * the tab highlight must follow the jump. Leaving by Back finishes the activity, and the analytics
 * events it logged, read back from ShadowLog under the FirebaseAnalytics tag, must begin the
 * tutorial and end with an exit on screen 5.
 */
package com.dradelio.glyph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.dradelio.glyph.activity.TutorialActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    @Test
    public void opensFromTheDashboardJumpsWithATabAndLeavesWithBack() {
        AppHost.start().getWindow().getDecorView().findViewWithTag("frmTutorial").performClick();
        TutorialActivity tutorial = (TutorialActivity) AppHost.openStarted();
        View root = tutorial.getWindow().getDecorView();
        assertEquals(24, tutorial.getNumberOfPages());
        assertTrue(AppHost.visibleTexts(tutorial).contains(tutorial.getString(R.string.tutorial_text01)));

        // The second tab jumps to the fifth page and takes the highlight.
        root.findViewWithTag("btn2").performClick();
        AppHost.idle();
        assertTrue(AppHost.visibleTexts(tutorial).contains(tutorial.getString(R.string.tutorial_text05)));
        // The picture is taken from the presenter of the current page, the one the jump opened.
        ImageView picture = (ImageView) tutorial.getCurrentPresenter().getView().findViewWithTag("imgPicture");
        assertNotNull(picture.getDrawable());
        // Paused and resumed within the 200 ms before its image is released, the page keeps it.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(tutorial);
        instrumentation.callActivityOnResume(tutorial);
        // 300 ms is past the 200 ms release delay, so a release timed from the pause would already
        // have run here.
        AppHost.idle(Duration.ofMillis(300));
        assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
        assertTrue(root.findViewWithTag("btn2").isSelected());
        assertFalse(root.findViewWithTag("btn1").isSelected());

        tutorial.onBackPressed();
        // Back on the tutorial finishes the activity instead of stepping back a page.
        assertTrue(tutorial.isFinishing());
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            events.add(item.msg);
        }
        String last = events.get(events.size() - 1);
        assertTrue(events.toString(), String.join("\n", events).contains("tutorial_begin "));
        // The exit event is the last one logged, and it names the page reached through the second
        // tab, counted from 1.
        assertTrue(last, last.startsWith("tutorial_exit ") && last.contains(" tutorial_exit_screen=5"));
    }
}
