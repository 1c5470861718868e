/*
 * Single-method callback that receives an int index and a PagePresenter.
 */
package com.dradelio.libdroid.widget.listener;

import com.dradelio.libdroid.presenter.PagePresenter;

public interface OnPageChangedListener {
	public void onPageChanged(int index, PagePresenter pagePresenter);
}
