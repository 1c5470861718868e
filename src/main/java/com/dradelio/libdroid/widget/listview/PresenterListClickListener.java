/*
 * Base click handler for one PresenterListAdapter section. It turns section-local positions into
 * item, header or footer callbacks. Clicking an item records it as selected, but calls onSelection
 * only if the item reports itself clickable. A click that resolves to no item goes to
 * onHeaderSelection at position 0, and to onFooterSelection at the section's last row.
 */
package com.dradelio.libdroid.widget.listview;

import android.view.View;
import android.widget.AdapterView;

import com.dradelio.libdroid.presenter.ItemPresenter;
import com.dradelio.libdroid.presenter.Presenter;

public abstract class PresenterListClickListener<T extends ItemPresenter> implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
	private final PresenterListAdapter<T> list;
	private T selectedItem;


	public PresenterListClickListener(PresenterListAdapter<T> list) {
		this.list = list;
	}


	public abstract void onSelection(T selection, View view);
	
	public void onLongSelection(T selection, View view) {
		
	}
	
	public void onHeaderSelection(Presenter header) {
		
	}
	
	public void onFooterSelection(Presenter footer) {
		
	}
	
	
	@Override public void onItemClick(AdapterView listView, View view, int pos, long id) {
		T item = list.getItem(pos, id);
		
		if (item != null) {
			selectedItem = item;
			if (item.isItemClickable()) onSelection(item, view);
		} else {
			if (pos == 0) {
				Presenter header = list.getHeader();
				if (header != null) onHeaderSelection(header);
			}
			else if (pos == list.getCount() - 1) {
				Presenter footer = list.getFooter();
				if (footer != null) onFooterSelection(footer);
			}
		}
	}
	
	@Override public boolean onItemLongClick(AdapterView listView, View view, int pos, long id) {
		T item = list.getItem(pos, id);

		if (item != null) {
			selectedItem = item;
			onLongSelection(item, view);
			return true;
		} else {
			// Header, footer and loading rows are not handled as long clicks.
			return false;
		}
	}
	
	
	public T getSelectedItem() {
		return selectedItem;
	}
	
	public void setSelectedItem(T selectedItem) {
		this.selectedItem = selectedItem;
	}
	
}
