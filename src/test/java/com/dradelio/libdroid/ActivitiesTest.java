/*
 * Builds a minimal caller of the library: a Splash that opens a Wizard after 1000 ms, and a Wizard
 * that puts a recording Bar above a ViewAnimator of three Step presenters. The test runs the
 * splash through a pause and resume, then steps the wizard forward with each page's Next button
 * and back with Back. It checks the page index that the wizard reports to its bar, and leaves
 * through the Cancel item of the options menu.
 */
package com.dradelio.libdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.dradelio.glyph.AppHost;
import com.dradelio.libdroid.activity.SplashActivity;
import com.dradelio.libdroid.activity.WizardActivity;
import com.dradelio.libdroid.presenter.PagePresenter;
import com.dradelio.libdroid.widget.AbstractWizardBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

/**
 * A caller's splash moves on to its wizard, which steps through its pages.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    /** The caller's splash: one second, then the wizard. */
    public static class Splash extends SplashActivity {
        @Override
        protected Class<? extends Activity> getActivityToShow() {
            return Wizard.class;
        }

        @Override
        protected int getSplashTime() {
            // Milliseconds, as the test's idle times show: 500 ms is too early and 1000 more is
            // enough.
            return 1000;
        }
    }

    /** The caller's wizard: a bar over three pages, each with a Next button. */
    public static class Wizard extends WizardActivity {
        /**
         * Kept so the test can read the last page index that the wizard passed to the bar.
         */
        Bar bar;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            bar = new Bar(this);
            // The bar and the container carry the library's ids; clickNext finds the pages by
            // R.id.pageContainer.
            bar.setId(R.id.wizardBar);
            root.addView(bar);
            ViewAnimator pages = new ViewAnimator(this);
            pages.setId(R.id.pageContainer);
            root.addView(pages);
            setContentView(root);
            // Pages are added after setContentView, when the container already exists.
            for (int i = 1; i <= 3; i++) {
                addPage(new Step(this, "Step " + i));
            }
        }
    }

    static class Bar extends AbstractWizardBar {
        /**
         * -1 means setPage has never been called; the test expects 0 once the wizard opens.
         */
        int page = -1;

        Bar(Context context) {
            super(context);
        }

        @Override
        public void setPage(int page) {
            this.page = page;
        }
    }

    /**
     * Each step wraps a LinearLayout with a title text and a Next button tagged "next", which
     * moves the wizard on through showNextPage.
     */
    static class Step extends PagePresenter {
        Step(Context context, String title) {
            super(new LinearLayout(context));
            LinearLayout view = (LinearLayout) getView();
            TextView text = new TextView(context);
            text.setText(title);
            view.addView(text);
            Button next = new Button(context);
            next.setTag("next");
            next.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) { showNextPage(); }
            });
            view.addView(next);
        }
    }

    @Test
    public void splashMovesOnAndWizardStepsThroughItsPages() {
        ActivityController<Splash> splashController = Robolectric.buildActivity(Splash.class).setup();
        Activity splash = splashController.get();
        AppHost.idle(Duration.ofMillis(500));
        // Halfway through the splash time, nothing has been started and the splash is still open.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertFalse(splash.isFinishing());
        // Leaving and coming back before the time is up starts the time again, for one redirect.
        splashController.pause().stop().restart().resume();
        // Half a second after coming back is not enough, while a further second is. So the time
        // counts again from the resume: 500 ms before leaving plus 500 ms after would already have
        // made the full 1000.
        AppHost.idle(Duration.ofMillis(500));
        assertFalse(splash.isFinishing());
        AppHost.idle(Duration.ofMillis(1000));
        assertTrue(splash.isFinishing());
        Wizard wizard = (Wizard) AppHost.openStarted();
        // Nothing else is queued, so the restart led to exactly one redirect.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        assertEquals(0, wizard.bar.page);
        assertTrue(AppHost.visibleTexts(wizard).contains("Step 1"));
        clickNext(wizard);
        clickNext(wizard);
        // Two Next taps move from index 0 to index 2, and only the third step is on screen.
        assertEquals(2, wizard.bar.page);
        assertTrue(AppHost.visibleTexts(wizard).contains("Step 3"));
        assertFalse(AppHost.visibleTexts(wizard).contains("Step 2"));
        // Back inside the wizard goes one page back instead of leaving it.
        wizard.onBackPressed();
        assertEquals(1, wizard.bar.page);
        assertTrue(AppHost.visibleTexts(wizard).contains("Step 2"));

        RoboMenu menu = new RoboMenu(wizard);
        // The wizard adds Cancel as the first menu item, and clicking it finishes the activity.
        wizard.onPrepareOptionsMenu(menu);
        MenuItem cancel = menu.getItem(0);
        assertEquals("Cancel", cancel.getTitle().toString());
        ((RoboMenuItem) cancel).click();
        assertTrue(wizard.isFinishing());
    }

    private static void clickNext(Activity wizard) {
        View page = ((ViewAnimator) wizard.findViewById(R.id.pageContainer)).getCurrentView();
        page.findViewWithTag("next").performClick();
        // Idling lets the page change run before the next lookup of the current page.
        AppHost.idle();
    }
}
