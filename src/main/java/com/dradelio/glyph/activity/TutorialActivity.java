/*
 * Shows a fixed sequence of 24 tutorial pages, each built from a string and a drawable, inside a
 * navigation activity whose page handling comes from its base class. Horizontal flings picked up
 * by a GestureDetector move to the next or previous page, and the animated paginator's four
 * buttons jump to set page indices; flings hide the swipe hint and button jumps show it again.
 * Page changes are forwarded to the paginator so its indicator follows the current index.
 * Analytics record the start in onCreate and, on back press, either completion or the 1-based
 * screen the user left from.
 */
package com.dradelio.glyph.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dradelio.glyph.R;
import com.dradelio.glyph.event.AvegantAnalyticsEventNames;
import com.dradelio.glyph.event.AvegantAnalyticsEventProperties;
import com.dradelio.glyph.presenter.tutorial.AnimatedPaginatorPresenter;
import com.dradelio.glyph.presenter.tutorial.TutorialPagePresenter;
import com.dradelio.glyph.tools.AvegantAnalyticsUtils;
import com.dradelio.libdroid.activity.ActionBarNavigationActivity;
import com.dradelio.libdroid.presenter.PagePresenter;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Activity for guiding the user through the tutorial pages.
 */
public class TutorialActivity extends ActionBarNavigationActivity implements GestureDetector.OnGestureListener, AnimatedPaginatorPresenter.Callback {

    /**
     * Created in onCreate with this activity as its callback; its view is placed in frmPagination
     * and it is told of every page index change through onPageChanged.
     */
    private AnimatedPaginatorPresenter paginator;
    /**
     * Fed from onTouchEvent and reports back to this activity's OnGestureListener methods, of
     * which only onFling acts.
     */
    private GestureDetector gestureDetector;

    private TextView txtTitle;
    private FrameLayout frmPagination;
    /**
     * Swipe hint: hidden on any fling, shown again when a paginator button jumps to a different
     * page.
     */
    private TextView txtSwipe;

    /**
     * Starts the tutorial from another activity with an Intent that carries no extras.
     */
    public static void show(Activity activity) {
        activity.startActivity(new Intent(activity, TutorialActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, which would otherwise find
        // nothing and leave the fields null.
        setContentView(R.layout.activity_tutorial);

        //set up the paginator
        paginator = new AnimatedPaginatorPresenter(this, this);
        frmPagination = findViewById(R.id.frmTutorialPagination);
        txtSwipe = findViewById(R.id.txtTutorialSwipe);
        // The paginator builds its own view, which only appears once it is added to this frame.
        frmPagination.addView(paginator.getView());

        //set up the gesture detector
        gestureDetector = new GestureDetector(this, this);

        //add pages
        addPage(new TutorialPagePresenter(this, R.string.tutorial_text01, R.drawable.img_tutorial01));
        addPage(new TutorialPagePresenter(this, R.string.tutorial_text02, R.drawable.img_tutorial02));
        addPage(new TutorialPagePresenter(this, R.string.tutorial_text03, R.drawable.img_tutorial03));
        addPage(new TutorialPagePresenter(this, R.string.tutorial_text04, R.drawable.img_tutorial04));
        addPage(new TutorialPagePresenter(this, R.string.tutorial_text05, R.drawable.img_tutorial05));
        addPage(new TutorialPagePresenter(this, R.string.tutorial_text06, R.drawable.img_tutorial06));
        addPage(new TutorialPagePresenter(this, R.string.tutorial_text07, R.drawable.img_tutorial07));
        addPage(new TutorialPagePresenter(this, R.string.tutorial_text08, R.drawable.img_tutorial08));
        addPage(new TutorialPagePresenter(this, R.string.tutorial_text09, R.drawable.img_tutorial09));
        addPage(new TutorialPagePresenter(this, R.string.tutorial_text10, R.drawable.img_tutorial10));
        addPage(new TutorialPagePresenter(this, R.string.tutorial_text12, R.drawable.img_tutorial12));
        addPage(new TutorialPagePresenter(this, R.string.tutorial_text13, R.drawable.img_tutorial13));
        addPage(new TutorialPagePresenter(this, R.string.tutorial_text14, R.drawable.img_tutorial14));
        addPage(new TutorialPagePresenter(this, R.string.tutorial_text15, R.drawable.img_tutorial15));
        addPage(new TutorialPagePresenter(this, R.string.tutorial_text16, R.drawable.img_tutorial16));
        addPage(new TutorialPagePresenter(this, R.string.tutorial_text17, R.drawable.img_tutorial17));
        addPage(new TutorialPagePresenter(this, R.string.tutorial_text18, R.drawable.img_tutorial18));
        addPage(new TutorialPagePresenter(this, R.string.tutorial_text19, R.drawable.img_tutorial19));
        addPage(new TutorialPagePresenter(this, R.string.tutorial_text20, R.drawable.img_tutorial20));
        addPage(new TutorialPagePresenter(this, R.string.tutorial_text21, R.drawable.img_tutorial21));
        addPage(new TutorialPagePresenter(this, R.string.tutorial_text22, R.drawable.img_tutorial22));
        addPage(new TutorialPagePresenter(this, R.string.tutorial_text23, R.drawable.img_tutorial23));
        addPage(new TutorialPagePresenter(this, R.string.tutorial_text24, R.drawable.img_tutorial24_ref));
        addPage(new TutorialPagePresenter(this, R.string.tutorial_text25, R.drawable.img_tutorial25));

        //set up the action bar
        getSupportActionBar().setCustomView(R.layout.actionbar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // Zero elevation drops the action bar's shadow.
        getSupportActionBar().setElevation(0f);
        // setCustomView above must run first, since getCustomView otherwise has no view in which
        // to find the title.
        txtTitle = getSupportActionBar().getCustomView().findViewById(R.id.actionBarTitle);
        txtTitle.setText(R.string.tutorial_title);

        //Report analytics
        AvegantAnalyticsUtils.logEvent(AvegantAnalyticsEventNames.TUTORIAL_BEGIN, null);
    }

    /**
     * Lets the base class handle the change first, then moves the paginator to the same index; the
     * null check covers a call made while paginator is still unassigned.
     */
    @Override
    public void onPageChanged(int index, PagePresenter page) {
        super.onPageChanged(index, page);

        if (paginator != null) {
            paginator.onIndexChanged(index);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees every touch first; the base class handles the event only when
        // the detector returns false.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected boolean canGoBackAtIndex(int index) {
        // Back navigation is allowed from every page, including the first.
        return true;
    }

    @Override
    public void onBackPressed() {
        // getCurrentPage is zero-based, so with 24 pages the last page is index 23 and 24 == 23 +
        // 1 means the user reached the end.
        if (getNumberOfPages() == getCurrentPage() + 1) {
            //Report tutorial completed
            AvegantAnalyticsUtils.logEvent(AvegantAnalyticsEventNames.TUTORIAL_COMPLETE, null);
        } else {
            Bundle properties = new Bundle();
            // Reports a 1-based screen number: leaving from index 6 sends 7.
            properties.putInt(AvegantAnalyticsEventProperties.TUTORIAL_EXIT_SCREEN, getCurrentPage() + 1);

            //Report exiting tutorial prematurely
            AvegantAnalyticsUtils.logEvent(AvegantAnalyticsEventNames.TUTORIAL_EXIT, properties);
        }

        // The activity closes on every back press, whichever event was logged.
        finish();
    }

    /**
     * This and the listener callbacks below, apart from onFling, are required by
     * GestureDetector.OnGestureListener but take no action.
     */
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Either event can be null, in which case the fling is ignored.
        if (e1 == null || e2 == null) {
            return false;
        }

        // A start point to the right of the end point is a leftward fling and advances; anything
        // else, including equal x, goes back.
        if (e1.getRawX() > e2.getRawX()) {
            txtSwipe.setVisibility(View.GONE);
            showNextPage();
        } else {
            // Index 0 has no previous page, so null is used and aboutToEnter is skipped, while
            // showPreviousPage is still called.
            PagePresenter previousPage = getCurrentPage() > 0 ? getPage(getCurrentPage() - 1) : null;

            txtSwipe.setVisibility(View.GONE);
            if (previousPage != null) {
                // The previous page is told it is about to enter before the move back starts.
                previousPage.aboutToEnter();
            }

            showPreviousPage();
        }

        return false;
    }

    @Override
    public void onButton1Clicked() {
        // Each button jumps only when not already on its target; buttons 1 to 4 target indices 0,
        // 4, 14 and 22, which with the pages added above hold tutorial_text01, 05, 16 and 24.
        if (getCurrentPage() != 0) {
            txtSwipe.setVisibility(View.VISIBLE);
            showPage(0);
        }
    }

    @Override
    public void onButton2Clicked() {
        if (getCurrentPage() != 4) {
            txtSwipe.setVisibility(View.VISIBLE);
            showPage(4);
        }
    }

    @Override
    public void onButton3Clicked() {
        if (getCurrentPage() != 14) {
            txtSwipe.setVisibility(View.VISIBLE);
            showPage(14);
        }
    }

    @Override
    public void onButton4Clicked() {
        if (getCurrentPage() != 22) {
            txtSwipe.setVisibility(View.VISIBLE);
            showPage(22);
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so views inflated by this activity get its font
        // handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
