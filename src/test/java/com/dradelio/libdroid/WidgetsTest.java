/*
 * Drives the libdroid widgets inside a Robolectric activity and checks what a user would see:
 * pager snapping, a repeating button, swipe detection, expand and flip animations,
 * presenter-backed list rows, sectioned list clicks, a detail disclosure row, and a navigation
 * controller's page stack. Touches are built by the drag and event helpers, and animations are
 * stepped to chosen times by run. Page writes each lifecycle call into a shared list, so the order
 * of calls can be asserted. AppHost.idle is called after layout and scheduled work and before
 * results are read.
 */
package com.dradelio.libdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.dradelio.glyph.AppHost;
import com.dradelio.libdroid.animation.ExpandAnimation;
import com.dradelio.libdroid.animation.flip.Flip3dAnimation;
import com.dradelio.libdroid.animation.flip.SwapViews;
import com.dradelio.libdroid.gesture.SwipeGestureDetector;
import com.dradelio.libdroid.presenter.ItemPresenter;
import com.dradelio.libdroid.presenter.PagePresenter;
import com.dradelio.libdroid.presenter.listitem.DetailListItemPresenter;
import com.dradelio.libdroid.presenter.listitem.TextListItemPresenter;
import com.dradelio.libdroid.widget.HorizontalPagerView;
import com.dradelio.libdroid.widget.NavigationController;
import com.dradelio.libdroid.widget.RepeatableButton;
import com.dradelio.libdroid.widget.listener.OnPageChangedListener;
import com.dradelio.libdroid.widget.listview.DetailDisclosureItem;
import com.dradelio.libdroid.widget.listview.ListViewController;
import com.dradelio.libdroid.widget.listview.PresenterListAdapter;
import com.dradelio.libdroid.widget.listview.PresenterListClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Widgets, gestures, animations and list items, hosted in a caller's activity.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Test
    public void widgetsGesturesAnimationsAndListItemsWork() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(host);
        root.setOrientation(LinearLayout.VERTICAL);
        host.setContentView(root);

        // Pager: a drag over half a panel moves one panel on or back; a short slow drag stays.
        HorizontalPagerView pager = new HorizontalPagerView(host);
        LinearLayout panels = new LinearLayout(host);
        for (int i = 0; i < 3; i++) {
            panels.addView(new LinearLayout(host));
        }
        pager.addView(panels);
        // The pager gets a fixed 300×100 box, so one panel is 300 px wide and half a panel is 150
        // px.
        root.addView(pager, new LinearLayout.LayoutParams(300, 100));
        AppHost.idle();
        // The viewport width is checked only after layout is requested again and idled.
        pager.requestLayout();
        AppHost.idle();
        assertEquals(300, pager.getViewportWidth());
        // A 200 px leftward drag passes half a panel and moves from panel 0 to 1.
        drag(pager, 250, 50);
        assertEquals(1, pager.getCurrentPanel());
        // Here 50 px over a full second is short and slow, so the pager stays on panel 1.
        drag(pager, 150, 100);
        assertEquals(1, pager.getCurrentPanel());
        // The first of these drags reaches the last panel, 2; the second has no panel beyond, so
        // the index stays 2.
        drag(pager, 250, 50);
        drag(pager, 250, 50);
        assertEquals(2, pager.getCurrentPanel());
        // A 200 px rightward drag moves back one panel.
        drag(pager, 50, 250);
        assertEquals(1, pager.getCurrentPanel());
        pager.setCurrentPanel(2);
        // The scroll offset is the panel index times the 300 px width: 2 × 300 = 600.
        assertEquals(600, pager.getScrollX());

        // Repeatable button: a held press clicks again every delay until it is released.
        final int[] clicks = {0};
        // A single array slot lets the anonymous listener change the count.
        RepeatableButton button = new RepeatableButton(host);
        button.setRepeatableDelay(100);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { clicks[0]++; }
        });
        root.addView(button);
        // A plain click counts once.
        button.performClick();
        assertEquals(1, clicks[0]);
        button.performLongClick();
        // With a 100 ms delay, holding for 250 ms adds three clicks, taking the count from 1 to 4.
        AppHost.idle(Duration.ofMillis(250));
        assertEquals(4, clicks[0]);
        // Releasing stops the repeats: a further 500 ms adds none.
        button.onTouchEvent(event(MotionEvent.ACTION_UP, 0, 0));
        AppHost.idle(Duration.ofMillis(500));
        assertEquals(4, clicks[0]);

        // Swipes: a fast horizontal fling tells its side; a vertical or short one is no swipe.
        final List<String> swipes = new ArrayList<>();
        // Each delegate call appends to swipes, so the list records their order.
        SwipeGestureDetector swipe = new SwipeGestureDetector(new SwipeGestureDetector.Delegate() {
            public void onLeftSwipe() { swipes.add("left"); }
            public void onRightSwipe() { swipes.add("right"); }
            public void onClick(MotionEvent event) { swipes.add("click"); }
        });
        // A fast leftward fling (x 300 to 50, velocity -1000) is recorded as "right", as the
        // asserted order shows.
        swipe.onFling(event(MotionEvent.ACTION_DOWN, 300, 100), event(MotionEvent.ACTION_UP, 50, 120), -1000, 0);
        // The mirror fling (x 50 to 300) is recorded as "left".
        swipe.onFling(event(MotionEvent.ACTION_DOWN, 50, 100), event(MotionEvent.ACTION_UP, 300, 80), 1000, 0);
        // The vertical travel, 400, exceeds the horizontal, 250, so no swipe is reported.
        swipe.onFling(event(MotionEvent.ACTION_DOWN, 50, 0), event(MotionEvent.ACTION_UP, 300, 400), 1000, 1000);
        // At only 50 px across, this fling is too short to count.
        swipe.onFling(event(MotionEvent.ACTION_DOWN, 50, 100), event(MotionEvent.ACTION_UP, 100, 100), 1000, 0);
        // A confirmed single tap goes to onClick.
        swipe.onSingleTapConfirmed(event(MotionEvent.ACTION_UP, 10, 10));
        assertEquals(Arrays.asList("right", "left", "click"), swipes);

        // Expand: collapses a shown view by its height through the bottom margin, then opens it.
        TextView details = new TextView(host);
        // The view gets a fixed height of 40 px, the distance the collapse moves its bottom
        // margin.
        root.addView(details, new LinearLayout.LayoutParams(100, 40));
        AppHost.idle();
        LinearLayout.LayoutParams margins = (LinearLayout.LayoutParams) details.getLayoutParams();
        // Built on a shown view, the animation collapses it over 200 ms.
        ExpandAnimation collapse = new ExpandAnimation(details, 200);
        // Halfway, at 100 ms, the margin is -20, half of the 40 px height.
        run(collapse, 100);
        assertEquals(-20, margins.bottomMargin);
        // At the full 200 ms the margin reaches -40, taking in the view's whole height.
        run(collapse, 200);
        assertEquals(-40, margins.bottomMargin);
        // A new animation on the collapsed view opens it again and brings the margin back to 0.
        run(new ExpandAnimation(details, 200), 200);
        assertEquals(0, margins.bottomMargin);

        // Flip: the swap shows the other view and turns it in from edge-on to flat.
        FrameLayout card = new FrameLayout(host);
        View front = new View(host);
        View back = new View(host);
        // back is added first and front last, so front lies on top.
        card.addView(back);
        card.addView(front);
        root.addView(card, new LinearLayout.LayoutParams(100, 100));
        AppHost.idle();
        // Swapping with true hides front and shows back, with a Flip3dAnimation set on back.
        new SwapViews(true, front, back).run();
        assertEquals(View.GONE, front.getVisibility());
        assertEquals(View.VISIBLE, back.getVisibility());
        Animation turn = back.getAnimation();
        assertTrue(turn instanceof Flip3dAnimation);
        // run takes 0 as the start time, so 175 is the middle of the 350 ms turn.
        assertEquals(350, turn.getDuration());
        run(turn, 175);
        // At the end the matrix is the identity, so back lies flat.
        assertTrue(run(turn, 350).isIdentity());
        // Swapping with false reverses it: front is shown and carries the turn.
        new SwapViews(false, front, back).run();
        assertEquals(View.VISIBLE, front.getVisibility());
        assertEquals(View.GONE, back.getVisibility());
        assertTrue(front.getAnimation() instanceof Flip3dAnimation);

        // List items: text and detail rows show their texts through the adapter.
        root.removeAllViews();
        // The earlier widgets were removed, so the list's texts are the only ones visible.
        ListView list = new ListView(host);
        root.addView(list, new LinearLayout.LayoutParams(300, 400));
        PresenterListAdapter<ItemPresenter> adapter = new PresenterListAdapter<>();
        TextListItemPresenter text = new TextListItemPresenter(host);
        text.setText("Mocked Glyph");
        DetailListItemPresenter detail = new DetailListItemPresenter(host);
        detail.setTitle("Battery");
        detail.setDetail("80%");
        adapter.add(text);
        adapter.add(detail);
        list.setAdapter(adapter);
        AppHost.idle();
        // Texts appear in adapter order: the text row's string, then the detail row's title and
        // detail.
        assertEquals(Arrays.asList("Mocked Glyph", "Battery", "80%"), AppHost.visibleTexts(host));

        // Sections: a tap reaches only the handler of its own section, with its place in it.
        ListView sectioned = new ListView(host);
        // The controller joins its sections into one list, so positions run through them in order:
        // 0 and 1 in plain, 2 in handled.
        ListViewController sections = new ListViewController(sectioned);
        PresenterListAdapter<ItemPresenter> plain = new PresenterListAdapter<>();
        plain.add(new TextListItemPresenter(host));
        plain.add(new TextListItemPresenter(host));
        PresenterListAdapter<ItemPresenter> handled = new PresenterListAdapter<>();
        handled.add(new TextListItemPresenter(host));
        final List<Integer> taps = new ArrayList<>();
        // This section is added without a click listener.
        sections.addSection(plain);
        sections.addSection(handled, new PresenterListClickListener<ItemPresenter>(handled) {
            @Override
            public void onItemClick(AdapterView listView, View view, int pos, long id) { taps.add(pos); }
            public void onSelection(ItemPresenter selection, View view) { }
        });
        // Position 0 lies in plain, which has no listener, so nothing is recorded.
        sectioned.performItemClick(null, 0, 0);
        // Position 2 is the first item of handled, so its listener gets pos 0, the place within
        // its own section.
        sectioned.performItemClick(null, 2, 2);
        assertEquals(Arrays.asList(0), taps);

        // Detail disclosure: fills the tagged texts of its row and takes its clicks.
        LinearLayout row = new LinearLayout(host);
        TextView title = new TextView(host);
        // The disclosure item finds its two text views by these tags.
        title.setTag("txtTitle");
        TextView detailText = new TextView(host);
        detailText.setTag("txtDetail");
        row.addView(title);
        row.addView(detailText);
        DetailDisclosureItem item = new DetailDisclosureItem(row);
        item.setTitle("Firmware");
        // The string resource id is resolved to its text, which for R.string.btnOk reads "OK".
        item.setDetailText(R.string.btnOk);
        // clicks is reused, and -1 cannot come from the button counts, so it marks that this
        // listener ran.
        item.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { clicks[0] = -1; }
        });
        row.performClick();
        assertEquals("Firmware", title.getText().toString());
        assertEquals("OK", detailText.getText().toString());
        assertEquals(-1, clicks[0]);
    }

    @Test
    public void navigationPushesJumpsAndResetsItsPages() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ViewAnimator container = new ViewAnimator(host);
        host.setContentView(container);
        NavigationController navigation = new NavigationController(container);
        // With animation off, the logs below come from plain page changes.
        navigation.setAnimated(false);
        final List<String> log = new ArrayList<>();

        // The first page pushed onto an empty stack becomes its root.
        Page a = new Page(host, "A", log);
        // Pushing onto an empty stack makes a the root and the current page.
        navigation.pushPage(a);
        assertEquals(a, navigation.getCurrentPresenter());

        // A jump pauses the page it leaves, as next and back do.
        navigation.addPage(new Page(host, "B", log));
        navigation.addPage(new Page(host, "C", log));
        navigation.showPage(0);
        AppHost.idle();
        // The log is cleared after the jump to page 0, so only the jump from A to C is checked.
        log.clear();
        navigation.showPage(2);
        AppHost.idle();
        // The entering page is told before the leaving one is paused, then it resumes and shows; A
        // gets no leave call on a jump.
        assertEquals(Arrays.asList("C enter", "A pause", "C resume", "C show"), log);

        // A reset leaves only the new root, also when pages lie beyond the shown one.
        navigation.showPage(1);
        // Showing page 1 first leaves C beyond the shown page, the case the reset must also clear.
        navigation.resetStackWithPage(new Page(host, "D", log));
        AppHost.idle();
        // Stack and container both hold only D.
        assertEquals(1, navigation.getNumberOfPages());
        assertEquals(1, container.getChildCount());

        // An animated reset of an empty stack shows its root, as a plain reset does.
        NavigationController empty = new NavigationController(new ViewAnimator(host));
        // This controller's container is fresh, so its stack starts empty.
        empty.setOnPageChangedListener(new OnPageChangedListener() {
            public void onPageChanged(int index, PagePresenter page) { log.add("changed to " + index); }
        });
        log.clear();
        empty.resetStackWithPageAnimated(new Page(host, "E", log));
        AppHost.idle();
        // Even animated, resetting an empty stack enters E, reports index 0 to the listener before
        // resuming, then shows E.
        assertEquals(Arrays.asList("E enter", "changed to 0", "E resume", "E show"), log);
    }

    /** A page that writes its lifecycle calls to a log. */
    static class Page extends PagePresenter {
        private final String name;
        private final List<String> log;

        Page(Context context, String name, List<String> log) {
            // Each page gets a fresh empty view as its content.
            super(new View(context));
            this.name = name;
            this.log = log;
        }

        /**
         * Each hook appends "name event", the form the assertions compare against.
         */
        @Override public void aboutToEnter() { log.add(name + " enter"); }
        @Override public void onResume() { log.add(name + " resume"); }
        @Override public void onShow() { log.add(name + " show"); }
        @Override public void onPause() { log.add(name + " pause"); }
        @Override public void aboutToLeave() { log.add(name + " leave"); }
    }

    /** A finger drawn slowly across the pager, from one x to another. */
    private static void drag(View view, float fromX, float toX) {
        // All three events share one down time, as parts of a single gesture.
        long start = SystemClock.uptimeMillis();
        // y stays at 50, so the drag is purely horizontal, starting at fromX.
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        // The move comes halfway in both time and distance, so the finger travels at a steady pace
        // over 1000 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 500, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 1000, MotionEvent.ACTION_UP, toX, 50, 0));
        // A second of idle lets work scheduled by the release run before the caller reads the
        // pager.
        AppHost.idle(Duration.ofSeconds(1));
    }

    private static MotionEvent event(int action, float x, float y) {
        // Down time and event time are both now; the final 0 is the meta state.
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** Runs an animation from its start to the given time and returns the transformation. */
    private static Matrix run(Animation animation, long time) {
        // The view is sized 100×100 inside a 300×400 parent before it is stepped.
        animation.initialize(100, 100, 300, 400);
        // With 0 as the start time, the time argument is elapsed time, so 175 means 175 ms in.
        animation.setStartTime(0);
        Transformation transformation = new Transformation();
        // Only the matrix is returned; the expand animation's effect shows in the layout params
        // instead.
        animation.getTransformation(time, transformation);
        return transformation.getMatrix();
    }
}
