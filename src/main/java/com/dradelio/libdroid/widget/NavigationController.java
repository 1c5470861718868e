/*
 * Manages a stack of pages inside a ViewAnimator; each page is a PagePresenter's view. Child order
 * is the stack order, and the displayed child is the current page. viewToPresenter maps each child
 * view back to its presenter. Pages recorded in pushedViews are removed from the container once
 * navigation moves back past them, while pages added with addPage stay. Transitions call
 * aboutToEnter on the incoming presenter and usually onPause on the outgoing one. Later, posted to
 * the handler and, when animating, after the in-animation ends, they call the page-changed
 * listener, then onResume and onShow.
 */
package com.dradelio.libdroid.widget;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ViewAnimator;

import com.dradelio.libdroid.animation.factory.LinearNavigationAnimationFactory;
import com.dradelio.libdroid.animation.factory.NavigationAnimationFactory;
import com.dradelio.libdroid.animation.listener.AnimationEndListener;
import com.dradelio.libdroid.presenter.PagePresenter;
import com.dradelio.libdroid.widget.listener.OnPageChangedListener;

import java.util.HashMap;
import java.util.HashSet;

public final class NavigationController {

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the controller must be
     * built on a thread that has one, normally the UI thread.
     */
    private final Handler handler = new Handler();

    private final ViewAnimator container;

    /**
     * Views to drop from the container when a backward move leaves them.
     */
    private final HashSet<View> pushedViews = new HashSet<View>();
    /**
     * Holds every page view added through this class. Its size is what showPage and
     * getNumberOfPages use as the page count.
     */
    private final HashMap<View, PagePresenter> viewToPresenter = new HashMap<View, PagePresenter>();

    private OnPageChangedListener onPageChangedListener;

    private boolean animated;
    private NavigationAnimationFactory animationFactory;

    public NavigationController(ViewAnimator container) {
        this.container = container;
        this.animated = true;
        this.animationFactory = new LinearNavigationAnimationFactory();
    }

    /**
     * Throws ClassCastException if the view is not a ViewAnimator.
     */
    public NavigationController(View container) {
        this((ViewAnimator) container);
    }

    public boolean isAnimated() {
        return animated;
    }

    public void setAnimated(final boolean animated) {
        this.animated = animated;
    }

    public NavigationAnimationFactory getAnimationFactory() {
        return animationFactory;
    }

    public void setAnimationFactory(final NavigationAnimationFactory animationFactory) {
        this.animationFactory = animationFactory;
    }

    /**
     * Appends at the end without marking the page as pushed, so it survives backward navigation.
     * No lifecycle calls or page-changed event are made.
     */
    public void addPage(final PagePresenter presenter) {
        View view = presenter.getView();
        viewToPresenter.put(view, presenter);
        container.addView(view);
    }

    /**
     * Inserts a page while keeping the same page on screen. Example: with page 2 displayed,
     * inserting at index 1 shifts that page to 3, and if the animator still reports 2 it is moved
     * to 3. On an empty container no adjustment is made.
     */
    private void insertPage(final PagePresenter presenter, final int index) {
        int currentChild = -1;
        if (container.getChildCount() > 0) {
            currentChild = container.getDisplayedChild();
        }
        View view = presenter.getView();
        viewToPresenter.put(view, presenter);
        container.addView(view, index);
        if (currentChild >= 0 && index <= currentChild) {
            if (currentChild == container.getDisplayedChild()) {
                container.setDisplayedChild(currentChild + 1);
            }
        }
    }

    /**
     * Inserts right after the displayed page, so any pages beyond it stay further along the stack;
     * on an empty stack the page becomes the first one.
     */
    public void pushPage(final PagePresenter presenter) {
        View view = presenter.getView();
        pushedViews.add(view);
        viewToPresenter.put(view, presenter);
        // Example: on an empty stack the displayed child is 0, so the index is min(1, 0) = 0.
        container.addView(view, Math.min(container.getDisplayedChild() + 1, container.getChildCount()));
        // On an empty stack next finds no following child, so no lifecycle calls or page-changed
        // event fire for that first page.
        next();
    }

    /**
     * Works for any page, pushed or not. The presenter gets aboutToLeave only, with no onPause and
     * no page-changed event.
     */
    public void removePage(final PagePresenter presenter) {
        View viewToRemove = presenter.getView();
        presenter.aboutToLeave();
        pushedViews.remove(viewToRemove);
        viewToPresenter.remove(viewToRemove);
        container.removeView(viewToRemove);
    }

    /**
     * Marks every existing page as pushed so the move to the new root at 0 removes them; the pages
     * beyond the old displayed one, which that move does not pass, are removed after it.
     */
    public void resetStackWithPage(final PagePresenter presenter) {
        for (int i = 0; i < container.getChildCount(); i++) {
            pushedViews.add(container.getChildAt(i));
        }
        // insertPage moves the displayed index up by one, so the old page stays on screen until
        // showPage(0) replaces it.
        insertPage(presenter, 0);
        showPage(0);
        while (container.getChildCount() > 1) {
            // Each removal shifts the next page down to index 1. Example: with A, B, C showing B,
            // the stack becomes R, A, B, C; showPage(0) removes B and A, and this loop removes C.
            removePage(getPage(1));
        }
    }

    /**
     * On an empty stack the new root is already displayed, so it is shown without animation.
     */
    public void resetStackWithPageAnimated(final PagePresenter presenter) {
        for (int i = 0; i < container.getChildCount(); i++) {
            pushedViews.add(container.getChildAt(i));
        }
        insertPage(presenter, 0);
        if (container.getChildCount() == 1) {
            showPage(0);
        } else {
            // showPageAnimated animates whenever a factory is set, whatever the animated flag
            // says.
            showPageAnimated(0);
        }
        while (container.getChildCount() > 1) {
            removePage(getPage(1));
        }
    }

    /**
     * Advances one page if a later child exists; otherwise it does nothing. The target index is
     * captured before showNext changes the displayed child.
     */
    public void next() {
        final int index = container.getDisplayedChild() + 1;

        if (index < container.getChildCount()) {
            final PagePresenter presenterToShow = viewToPresenter.get(container.getChildAt(index));

            Animation animIn = null;
            Animation animOut = null;
            // Animations are built only when animated is on and a factory is set. Null animations
            // make the switch instant and post the page-changed event at once.
            if (animated && animationFactory != null) {
                animIn = animationFactory.buildNextInAnimation();
            }
            if (animated && animationFactory != null) {
                animOut = animationFactory.buildNextOutAnimation();
            }

            // The incoming presenter is told before the switch, so it can prepare while the
            // animation runs.
            presenterToShow.aboutToEnter();

            if (animIn == null) {
                onPageChanged(index);
            } else {
                // With an animation, the page-changed event waits until the in-animation ends.
                animIn.setAnimationListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        onPageChanged(index);
                    }
                });
            }

            container.setInAnimation(animIn);
            container.setOutAnimation(animOut);
            // The outgoing page is paused before the switch. This assumes the current view has a
            // presenter, which holds for views added through this class.
            viewToPresenter.get(container.getCurrentView()).onPause();
            container.showNext();
        }
    }

    /**
     * Returns false and changes nothing when already on the first page.
     */
    public boolean back() {
        boolean didPop = container.getDisplayedChild() > 0;

        if (didPop) {
            int index = container.getDisplayedChild() - 1;
            View currentView = container.getCurrentView();

            Animation animIn = null;
            Animation animOut = null;
            if (animated && animationFactory != null) {
                animIn = animationFactory.buildPreviousInAnimation();
            }
            if (animated && animationFactory != null) {
                animOut = animationFactory.buildPreviousOutAnimation();
            }

            viewToPresenter.get(currentView).onPause();
            // The outgoing page gets onPause and aboutToLeave even when it was not pushed and so
            // stays in the stack.
            viewToPresenter.get(currentView).aboutToLeave();

            if (animIn == null) {
                onPageChanged(index);
            } else {
                final int finalIndex = index;
                animIn.setAnimationListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        onPageChanged(finalIndex);
                    }
                });
            }

            container.setInAnimation(animIn);
            container.setOutAnimation(animOut);
            container.showPrevious();

            // A pushed page is removed only after showPrevious. Because it sat above the new page,
            // removing it does not shift the displayed index. Example: with A and pushed B showing
            // B, back shows A and then drops B.
            if (pushedViews.contains(currentView)) {
                viewToPresenter.remove(currentView);
                pushedViews.remove(currentView);
                container.removeView(currentView);
            }
        }

        return didPop;
    }

    /**
     * Pauses the current page, then calls aboutToLeave on it and on each page below it, top first.
     * Pages above the displayed one, and views with no presenter, are skipped.
     */
    public void aboutToExit() {
        View currentView = container.getCurrentView();
        if (currentView != null) {
            if (viewToPresenter.get(currentView) != null) {
                viewToPresenter.get(currentView).onPause();
            }
            for (int i = container.getDisplayedChild(); i >= 0; i--) {
                PagePresenter presenter = viewToPresenter.get(container.getChildAt(i));
                if (presenter != null) {
                    presenter.aboutToLeave();
                }
            }
        }
    }

    /**
     * Lifecycle calls go only to the current page's presenter, and nothing happens on an empty
     * stack.
     */
    public void onPause() {
        PagePresenter presenter = getCurrentPresenter();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    public void onResume() {
        PagePresenter presenter = getCurrentPresenter();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    /**
     * Returns null for an index with no child.
     */
    public PagePresenter getPage(final int page) {
        return viewToPresenter.get(container.getChildAt(page));
    }

    /**
     * Jumps without animation. A forward jump keeps the pages in between; a backward jump drops
     * pushed pages in between until it meets one that was not pushed. Only the upper bound of page
     * is checked.
     */
    public void showPage(final int page) {
        if (page < viewToPresenter.size()) {
            final int displayedChild = container.getDisplayedChild();
            PagePresenter presenterToShow = viewToPresenter.get(container.getChildAt(page));

            presenterToShow.aboutToEnter();

            container.setInAnimation(null);
            container.setOutAnimation(null);
            // As in next and back, the page moved away from is paused.
            if (page != displayedChild) {
                viewToPresenter.get(container.getCurrentView()).onPause();
            }
            container.setDisplayedChild(page);

            // Walks from the old top down to just above the target, so each removal leaves the
            // lower indices valid. Example: displayed 3 and target 1 remove 3 and then 2 if both
            // were pushed. If 2 was not pushed, only 3 goes.
            for (int i = displayedChild; i > page; i--) {
                View view = container.getChildAt(i);
                if (pushedViews.contains(view)) {
                    viewToPresenter.get(view).aboutToLeave();
                    viewToPresenter.remove(view);
                    pushedViews.remove(view);
                    container.removeView(view);
                } else {
                    break;
                }
            }

            onPageChanged(page);
        }
    }

    /**
     * Does nothing when page is already displayed: no event and no lifecycle calls, unlike
     * showPage.
     */
    public void showPageAnimated(final int page) {
        int displayedChild = container.getDisplayedChild();
        if (page != displayedChild) {

            Animation animIn = null;
            Animation animOut = null;

            PagePresenter presenterToShow = viewToPresenter.get(container.getChildAt(page));

            presenterToShow.aboutToEnter();

            if (animationFactory != null) {
                // The direction of the jump picks the previous or the next animation pair.
                if (page < displayedChild) {
                    animIn = animationFactory.buildPreviousInAnimation();
                    animOut = animationFactory.buildPreviousOutAnimation();
                } else if (page > displayedChild) {
                    animIn = animationFactory.buildNextInAnimation();
                    animOut = animationFactory.buildNextOutAnimation();
                }
            }

            if (animIn == null) {
                onPageChanged(page);
            } else {
                animIn.setAnimationListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        onPageChanged(page);
                    }
                });
            }

            container.setInAnimation(animIn);
            container.setOutAnimation(animOut);
            viewToPresenter.get(container.getCurrentView()).onPause();
            container.setDisplayedChild(page);

            for (int i = displayedChild; i > page; i--) {
                View view = container.getChildAt(i);
                if (pushedViews.contains(view)) {
                    viewToPresenter.get(view).aboutToLeave();
                    viewToPresenter.remove(view);
                    pushedViews.remove(view);
                    container.removeView(view);
                } else {
                    // Returning early skips nothing else, because the page-changed event was
                    // already scheduled above.
                    return;
                }
            }
        }
    }

    public int getCurrentPage() {
        return container.getDisplayedChild();
    }

    public PagePresenter getCurrentPresenter() {
        View currentView = container.getCurrentView();
        // Returns null on an empty container.
        return currentView != null ? viewToPresenter.get(currentView) : null;
    }

    public int getNumberOfPages() {
        return viewToPresenter.size();
    }

    public OnPageChangedListener getOnPageChangedListener() {
        return onPageChangedListener;
    }

    public void setOnPageChangedListener(OnPageChangedListener onPageChangedListener) {
        this.onPageChangedListener = onPageChangedListener;
    }

    /**
     * Posted so the listener and presenter callbacks run after the current call or animation
     * callback has returned. The presenter is looked up by index when the Runnable runs, not when
     * it is posted.
     */
    private void onPageChanged(final int pageIdx) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                PagePresenter presenter = getPage(pageIdx);
                if (container != null) {
                    // Clearing the animations keeps a later direct setDisplayedChild from reusing
                    // this transition's animations.
                    container.setInAnimation(null);
                    container.setOutAnimation(null);
                }
                if (onPageChangedListener != null) {
                    onPageChangedListener.onPageChanged(pageIdx, presenter);
                }
                if (presenter != null) {
                    presenter.onResume();
                    presenter.onShow();
                }
            }
        });
    }

}
