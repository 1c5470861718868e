/*
 * Declares stack-style page navigation: pushing, removing and resetting pages by PagePresenter,
 * moving back and forward, and jumping to a page by index, with animated variants of the reset,
 * pop-to-root and jump operations.
 */
package com.dradelio.libdroid.trait;

import com.dradelio.libdroid.presenter.PagePresenter;

public interface HasNavigation {

    void pushPage(PagePresenter presenter);
    void resetStackWithPage(PagePresenter presenter);
    void resetStackWithPageAnimated(PagePresenter presenter);
    void removePage(PagePresenter presenter);
    void popToRoot();
    void popToRootAnimated();
    boolean showPreviousPage();
    void showNextPage();

    boolean isCurrentPage(PagePresenter presenter);
    void showPage(int page);
    void showPageAnimated(int page);

}
