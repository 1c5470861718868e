/*
 * A HorizontalScrollView that pages through equal-width panels. Its first child must be a
 * LinearLayout, and each child of that layout must also be a LinearLayout. onMeasure sizes each
 * panel to the viewport width and pads the outer layout so panels line up with the viewport.
 * onTouchEvent lets the scroll view drag freely, then settles on a panel boundary. A drag longer
 * than half a panel, or a fast enough fling, moves one panel in the drag direction; anything else
 * snaps back. mCurrentPanel is shared by the setters, onMeasure and the touch handling, and scroll
 * and attach events are passed on to optional listeners.
 */
package com.dradelio.libdroid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dradelio.libdroid.widget.listener.OnAttachedToWindowListener;
import com.dradelio.libdroid.widget.listener.OnScrollChangedListener;

import java.lang.reflect.Method;

public class HorizontalPagerView extends HorizontalScrollView {

    /**
     * Passed reflectively to setOverScrollMode; it is the same value as View.OVER_SCROLL_NEVER.
     */
    private static final int OVER_SCROLL_NEVER = 2;

    private GestureDetector mGestureDetector;

    /**
     * mViewportWidth is the panel width in pixels, and 0 means "use the view's own width", filled
     * in at measure time. mNumberOfPanels is refreshed on every measure, so it stays 0 until the
     * first measure.
     */
    private int mViewportWidth, mNumberOfPanels, mCurrentPanel, width, padding;
    /**
     * X positions of the current gesture's start and end. The value 0 doubles as "not recorded",
     * so a touch at exactly x = 0 counts as unset.
     */
    private float downAt = 0, upAt = 0;
    private final Context context;
    private OnScrollChangedListener onScrollChangedListener = null;
    private OnAttachedToWindowListener onAttachedToWindowListener = null;
    /**
     * Set on attach or when the attach listener is set, and cleared by the next onDraw, which then
     * calls the listener.
     */
    private boolean triggerAttachedEvent;

    public HorizontalPagerView(Context context) {
        super(context);
        mNumberOfPanels = 0;
        mCurrentPanel = 0;
        this.context = context;
        init();
    }

    public HorizontalPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mNumberOfPanels = 0;
        mCurrentPanel = 0;
        this.context = context;
        init();
    }

    public HorizontalPagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mNumberOfPanels = 0;
        mCurrentPanel = 0;
        this.context = context;
        init();
    }

    private void init() {
        this.setFadingEdgeLength(0);
        this.setHorizontalFadingEdgeEnabled(false);
        this.setHorizontalScrollBarEnabled(false);

        try {
            // getDeclaredMethod only finds the method if HorizontalScrollView itself declares it.
            // Any failure here leaves the default over-scroll mode and is ignored.
            Method method = HorizontalScrollView.class.getDeclaredMethod("setOverScrollMode",
                    int.class);

            method.invoke(this, OVER_SCROLL_NEVER);

        } catch (Exception e) {
            // over-scroll mode is not available on this platform
        }
        // The listener only reports whether a fling was fast enough; onTouchEvent decides the
        // direction from downAt and upAt.
        mGestureDetector = new GestureDetector(context, new PagingGestureListener());
    }

    public int getCurrentPanel() {
        return mCurrentPanel;
    }

    /**
     * Jumps to the panel without animation. An out-of-range index is ignored, and so is any call
     * before the first measure, when the panel count is still 0. Example: viewport 300 and panel 2
     * give scrollTo(600, 0).
     */
    public void setCurrentPanel(int currentPanel) {
        if ((currentPanel >= 0) && (currentPanel < mNumberOfPanels)) {
            mCurrentPanel = currentPanel;
            scrollTo(mViewportWidth * currentPanel, 0);
        }
    }

    /**
     * Same range check as setCurrentPanel, but scrolls smoothly to the panel's offset.
     */
    public void scrollToPanel(int currentPanel) {
        if ((currentPanel >= 0) && (currentPanel < mNumberOfPanels)) {
            mCurrentPanel = currentPanel;
            smoothScrollTo(mViewportWidth * currentPanel, 0);
        }
    }

    public int getViewportWidth() {
        return mViewportWidth;
    }

    /**
     * Takes effect at the next measure. A nonzero width narrower than the view leaves side
     * padding, and 0 falls back to the view's width.
     */
    public void setViewportWidth(int mViewportWidth) {
        this.mViewportWidth = mViewportWidth;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every panel inside the first child layout is sized to the viewport,
        // and the layout is padded so the panels line up with the viewport.
        LinearLayout layout = (LinearLayout) this.getChildAt(0);
        // The unqualified LayoutParams resolves to FrameLayout.LayoutParams, since
        // HorizontalScrollView is a FrameLayout; the cast is needed to read gravity.
        FrameLayout.LayoutParams layoutParams = (LayoutParams) layout.getLayoutParams();
        // getWidth and getHeight return the size from the last layout pass, not the size being
        // measured now; both are 0 before the first layout.
        int height = this.getHeight();
        mNumberOfPanels = layout.getChildCount();

        width = getWidth();
        if (mViewportWidth == 0) {
            mViewportWidth = width;
        }
        // Half the space the viewport leaves free. Example: width 480 and viewport 400 give
        // padding 40, so a centred layout gets 40 on each side, LEFT gets 80 on the right and
        // RIGHT gets 80 on the left.
        padding = (width - mViewportWidth) / 2;

        // Only an exact LEFT or RIGHT value matches. Any other gravity, including one combined
        // with vertical bits or left unspecified, takes the centred case.
        switch (layoutParams.gravity) {
            case Gravity.LEFT:
                layout.setPadding(0, layout.getPaddingTop(), padding * 2, layout.getPaddingBottom());
                break;
            case Gravity.RIGHT:
                layout.setPadding(padding * 2, layout.getPaddingTop(), 0, layout.getPaddingBottom());
                break;
            default:
                layout.setPadding(padding, layout.getPaddingTop(), padding, layout.getPaddingBottom());
                break;
        }

        // Each panel gets new LayoutParams on every measure, replacing any weights or margins it
        // had. A child that is not a LinearLayout makes the cast throw.
        for (int i = 0; i < mNumberOfPanels; i++) {
            LinearLayout internalLinearLayout = (LinearLayout) layout.getChildAt(i);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                    mViewportWidth, height);
            internalLinearLayout.setLayoutParams(linearLayoutParams);

        }
        // Reapplies the current panel's offset so that a size change keeps the same panel in view.
        scrollTo(mCurrentPanel * mViewportWidth, 0);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * This class implements our custom fling gesture detection: a fast enough
     * horizontal fling is reported as a page change.
     */
    private static class PagingGestureListener implements GestureDetector.OnGestureListener {

        /**
         * If the user swipes his finger at least this fast (in pixels per
         * second), we consider it a swipe gesture.
         */
        private static final int SWIPE_THRESHOLD_VELOCITY = 400;

        @Override
        public boolean onDown(MotionEvent e) {
            // Always return true, since we always are interested in the
            // complete gesture.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        /**
         * Only horizontal speed counts, in either direction. Example: velocityX -650 gives 650,
         * which is above 400, so the fling is reported.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                return true;
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // We always return false in this method indicating we are not
            // interested in scroll gestures.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass still handles the event first, so the content follows the finger while
        // dragging; the code below only chooses where to settle.
        super.onTouchEvent(event);
        boolean doScroll = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downAt = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                upAt = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // When no DOWN was seen, or it was at x = 0, the first MOVE supplies the start
                // position.
                if (downAt == 0) {
                    downAt = event.getX();
                }
                break;
        }
        // upAt is nonzero only after UP or CANCEL, so the distance test runs only at the end of a
        // gesture. Example: viewport 400, down at 350 and up at 120 give 230, which is above 200,
        // so the pager pages.
        if (upAt != 0) {
            if (Math.abs(upAt - downAt) > (mViewportWidth / 2)) {
                doScroll = true;
            }
        }
        // DOWN is excluded because onDown always returns true, which would otherwise turn every
        // touch into a page change.
        if (mGestureDetector.onTouchEvent(event)) {
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                doScroll = true;
            }
        }
        if (doScroll) {
            // With no recorded start there is no direction, so the view settles back on the
            // current panel.
            if (downAt == 0) {
                smoothScrollTo(mCurrentPanel * mViewportWidth, 0);
            } else {
                // The finger moved left, so go to the next panel, clamped at the last one; moving
                // right goes back, clamped at panel 0.
                if (downAt > upAt) {
                    if (mCurrentPanel + 1 < mNumberOfPanels) {
                        mCurrentPanel++;
                    }
                    smoothScrollTo(mCurrentPanel * mViewportWidth, 0);
                } else {
                    if (mCurrentPanel > 0) {
                        mCurrentPanel--;
                    }
                    smoothScrollTo(mCurrentPanel * mViewportWidth, 0);
                }
            }
            // Clears both positions so the next gesture starts fresh.
            downAt = 0;
            upAt = 0;
        } else {
            // The gesture ended without enough distance or speed, so the view snaps back to the
            // current panel.
            if (upAt != 0) {
                smoothScrollTo(mCurrentPanel * mViewportWidth, 0);
                downAt = 0;
                upAt = 0;
            }
        }
        return true;// handled here
    }

    public int getPanelForScrollOffset(int offset) {
        // Rounds to the nearest panel. Example: with viewport 400, offset 250 gives (200 + 250) /
        // 400 = 1 and offset 150 gives 0. The result is not limited to the panel count.
        return (mViewportWidth == 0) ? 0 : (mViewportWidth / 2 + offset) / mViewportWidth;
    }

    public OnScrollChangedListener getOnScrollChangedListener() {
        return onScrollChangedListener;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        this.onScrollChangedListener = onScrollChangedListener;
    }

    /**
     * Re-arms the attach event so the new listener fires on the next draw, even if the view is
     * already attached.
     */
    public void setOnAttachedToWindowListener(OnAttachedToWindowListener listener) {
        this.onAttachedToWindowListener = listener;
        triggerAttachedEvent = true;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        triggerAttachedEvent = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The flag is cleared before the listener runs, so each arming fires the listener at most
        // once.
        if (triggerAttachedEvent) {
            triggerAttachedEvent = false;
            if (onAttachedToWindowListener != null) {
                onAttachedToWindowListener.onAttachedToWindow(this);
            }
        }
    }

}
