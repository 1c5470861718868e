/*
 * Presents a list of ItemPresenter items as adapter rows in a fixed order: header, items, loading
 * row, footer. The header, loading row and footer each appear only when present. Every positional
 * method walks that order and consumes one position for each optional row. The section reports
 * zero rows when hidden, or when hideWhenEmpty is set and it has no items. Mutations notify both
 * BaseAdapter's own observers and the registered Observer objects, which is how an enclosing
 * composite adapter learns of changes.
 */
package com.dradelio.libdroid.widget.listview;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dradelio.libdroid.R;
import com.dradelio.libdroid.presenter.ItemPresenter;
import com.dradelio.libdroid.presenter.Presenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class PresenterListAdapter<T extends ItemPresenter> extends BaseAdapter {

	public interface Observer {
		public void presenterListDataSetChanged();
		public void presenterListDataSetInvalidated();
	}
	

	private static final String TAG = "PresenterListAdapter";

	private ArrayList<Observer> observers = new ArrayList<Observer>();
	private ArrayList<T> items = new ArrayList<T>();
	private Presenter header = null;
	private Presenter footer = null;
	private Presenter loadingPresenter = null;
	/**
	 * Counter rather than flag, so that nested loading requests can overlap.
	 */
	private int loading = 0;
	private boolean hideWhenEmpty = false;
	private boolean visible = true;


	public int getCount() {
		if (!visible) return 0;
		if (hideWhenEmpty && !hasItems()) return 0;
		// A header, 3 items, loading and a footer give 6. getView maps position 4 to the loading
		// row and position 5 to the footer.
		return items.size() + (header != null ? 1 : 0) + (footer != null ? 1 : 0) + (isLoading() ? 1 : 0);
	}

	public Object getItem(int pos) {
		if (!visible) return null;
		if (hideWhenEmpty && !hasItems()) return null;

		if (header != null) {
			if (pos == 0) return null;
			--pos;
		}

		// Header, loading and footer positions yield null here. Only item rows return their
		// presenter.
		return items.size() > pos ? items.get(pos) : null;
	}

	public long getItemId(int pos) {
		return pos;
	}

	public View getView(int pos, View convertView, ViewGroup parent) {
		if (!visible) return null;
		if (hideWhenEmpty && !hasItems()) return null;

		if (header != null) {
			if (pos == 0) return header.getView();
			--pos;
		}

		if (items.size() > pos) {
			// Items receive their index within items, not the adapter position.
			return items.get(pos).getView(convertView, pos);
		} else {
			pos -= items.size();
		}


		if (isLoading()) {
			if (pos == 0) {
				if (loadingPresenter == null) {
					// Created lazily from the parent's context and reused until setLoading brings
					// the counter back to zero.
					loadingPresenter = new Presenter(parent.getContext(), R.layout.list_item_loading);
				}
				return loadingPresenter.getView();
			}
			--pos;
		}


		if (footer != null) {
			if (pos == 0) return footer.getView();
			--pos;
		}

		return null;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int pos) {
		if (!visible) return false;
		if (hideWhenEmpty && !hasItems()) return false;

		if (header != null) {
			if (pos == 0) return false;
			--pos;
		}

		if (items.size() > pos) {
			return items.get(pos).isItemClickable();
		} else {
			pos -= items.size();
		}

		if (isLoading()) {
			// The loading row counts as enabled, unlike the header and footer rows.
			if (pos == 0) return true;
			--pos;
		}

		if (footer != null) {
			if (pos == 0) return false;
			--pos;
		}

		return true;
	}

	@Override
	public int getItemViewType(int pos) {
		if (!visible) return IGNORE_ITEM_VIEW_TYPE;
		if (hideWhenEmpty && !hasItems()) return IGNORE_ITEM_VIEW_TYPE;

		if (header != null) {
			if (pos == 0) return IGNORE_ITEM_VIEW_TYPE;
			--pos;
		}

		if (items.size() > pos) {
			// Each item's layout id serves as its view type.
			return items.get(pos).getLayoutId();
		} else {
			pos -= items.size();
		}

		if (isLoading()) {
			if (pos == 0) return R.layout.list_item_loading;
			--pos;
		}

		if (footer != null) {
			if (pos == 0) return IGNORE_ITEM_VIEW_TYPE;
			--pos;
		}

		return IGNORE_ITEM_VIEW_TYPE;
	}

	public void add(T item) {
		if (item == null) return;

		items.add(item);
		notifyDataSetChanged();
	}

	public void add(int i, T item) {
		if (item == null) return;

		items.add(i, item);
		notifyDataSetChanged();
	}

	public void add(Collection<T> v) {
		if (v == null) return;
		if (v.isEmpty()) return;

		items.addAll(v);
		notifyDataSetChanged();
	}

	public void remove(T item) {
		if (item == null) return;

		items.remove(item);
		// An item not in the list still triggers the invalidation.
		notifyDataSetInvalidated();
	}

	public void clear() {
		items.clear();
		notifyDataSetInvalidated();
	}

	public void refresh() {
		notifyDataSetChanged();
	}
	
	/**
	 * Unlike getItem(int), this ignores visibility and hideWhenEmpty and returns null for negative
	 * positions. Position 0 means the header when one is set.
	 */
	public T getItem(int pos, long id) {
		if (header != null) {
			if (pos == 0) return null;
			--pos;
		}
		
    	return pos >= 0 && items.size() > pos ? items.get(pos) : null;
    }


	public List<T> getItems() {
		return Collections.unmodifiableList(items);
	}

	public int getItemCount() {
		return items.size();
	}

	public boolean hasItems() {
		return !items.isEmpty();
	}

	public boolean contains(T item) {
		return items.contains(item);
	}


	public Presenter getFooter() {
		return footer;
	}
	
	public Presenter getFooter(int pos) {
		// Non-null only for the last row counted by getCount, and then only if a footer is set.
		return pos == getCount() - 1 ? footer : null;
	}

	public void setFooter(Presenter footer) {
		this.footer = footer;
		notifyDataSetChanged();
	}

	public void setFooter(ItemPresenter footer) {
		// The ItemPresenter is wrapped so it fits the Presenter-typed header and footer slots.
		this.footer = new ItemPresenterWrapper(footer);
		notifyDataSetChanged();
	}


	public Presenter getHeader() {
		return header;
	}
	
	public Presenter getHeader(int pos) {
		return pos == 0 ? header : null;
	}

	public void setHeader(Presenter header) {
		this.header = header;
		notifyDataSetChanged();
	}

	public void setHeader(ItemPresenter header) {
		this.header = new ItemPresenterWrapper(header);
		notifyDataSetChanged();
	}


	public boolean isLoading() {
		return this.loading > 0;
	}

	public void setLoading(boolean loading) {
		// Calls are counted: two setLoading(true) calls need two setLoading(false) calls before
		// the loading row disappears. An extra false logs an error and clamps the count at zero.
		if (loading) ++this.loading; else --this.loading;
		if (this.loading < 0) {
			Log.e(TAG, "Mismatching calls for setLoading(boolean)");
			this.loading = 0;
		}
		if (this.loading == 0) loadingPresenter = null;
		notifyDataSetChanged();
	}
	

	public boolean isHideWhenEmpty() {
		return this.hideWhenEmpty;
	}

	public void setHideWhenEmpty(boolean hideWhenEmpty) {
		// Sends no notification, so the row count changes only after the next one.
		this.hideWhenEmpty = hideWhenEmpty;
	}
	

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		// Setting the same value returns early without notifying.
		if (this.visible == visible) return;
		this.visible = visible;
		notifyDataSetInvalidated();
	}
	
	
	public void registerObserver(Observer o) {
		observers.add(o);
	}
	
	public void unregisterObserver(Observer o) {
		observers.remove(o);
	}
	
	@Override public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		
		// The local Observer list is notified after the BaseAdapter observers.
		for (Observer o : observers) o.presenterListDataSetChanged();
	}
	
	@Override public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
		
		for (Observer o : observers) o.presenterListDataSetInvalidated();
	}
}
