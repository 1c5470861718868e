/*
 * Page presenter whose layout contains a list view identified by android.R.id.list. Every section,
 * scroll, fetch-more and count call is forwarded to a ListViewController built around that list.
 * Without a layout id it inflates R.layout.page_list.
 */
package com.dradelio.libdroid.presenter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dradelio.libdroid.R;
import com.dradelio.libdroid.widget.listview.ListViewController;
import com.dradelio.libdroid.widget.listview.PresenterListAdapter;
import com.dradelio.libdroid.widget.listview.PresenterListClickListener;

public abstract class ListPresenter
extends PagePresenter {

	private final ListViewController lstViewController;

	public ListPresenter(final Context context) {
		this(context, R.layout.page_list);
	}

	public ListPresenter(final Context context, final int layoutId) {
		super(context, layoutId);
		// Runs after the superclass constructor has inflated the layout and bound UI fields, so
		// findViewById can find the list. During that binding lstViewController is still null.
		this.lstViewController = new ListViewController(findViewById(android.R.id.list));
	}

	public ListPresenter(final View view) {
		super(view);
		this.lstViewController = new ListViewController(findViewById(android.R.id.list));
	}

	public <T extends ItemPresenter> void addSection(
			final PresenterListAdapter<T> section) {
		this.lstViewController.addSection(section);
	}

	/**
	 * The click handler is typed to the same presenter type as the section's adapter.
	 */
	public <T extends ItemPresenter> void addSection(
			final PresenterListAdapter<T> section,
			final PresenterListClickListener<T> clickHandler) {
		this.lstViewController.addSection(section, clickHandler);
	}

	public <T extends ItemPresenter> void removeSection(
			final PresenterListAdapter<T> section) {
		this.lstViewController.removeSection(section);
	}

	public void removeAllSections() {
		this.lstViewController.removeAllSections();
	}

	public void refreshSections() {
		this.lstViewController.refreshSections();
	}

	public ListView getListView() {
		return this.lstViewController.getLstView();
	}

	public void activate() {
		this.lstViewController.activate();
	}

	public void setOnScrollListener(final AbsListView.OnScrollListener onScrollListener) {
		this.lstViewController.setOnScrollListener(onScrollListener);
	}

	public void setFetchMoreHandler(final ListViewController.FetchMoreHandler fetchMoreHandler) {
		this.lstViewController.setFetchMoreHandler(fetchMoreHandler);
	}

	public int getItemCount() {
		return this.lstViewController.getItemCount();
	}

}
