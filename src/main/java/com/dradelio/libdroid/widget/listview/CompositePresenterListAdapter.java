/*
 * Concatenates several PresenterListAdapter sections into one flat adapter. Each positional call
 * walks the sections in insertion order and subtracts each section's getCount() from the position
 * until a section is large enough. It then delegates to that section with the section-local
 * position. The composite registers itself as an Observer on each added section, so a section's
 * change or invalidation is re-sent as this adapter's own notification.
 */
package com.dradelio.libdroid.widget.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class CompositePresenterListAdapter extends BaseAdapter implements PresenterListAdapter.Observer {

	private final ArrayList<PresenterListAdapter> sections = new ArrayList<PresenterListAdapter>();

	@Override
    public boolean areAllItemsEnabled()
    {
    	// Returning false makes the ListView ask isEnabled for each row, and that call is
    	// delegated to the owning section.
    	return false;
    }

    public int getCount() {
		int total = 0;

		for (PresenterListAdapter list : sections) {
			total += list.getCount();
		}

		return total;
	}

    public Object getItem(int pos) {
    	// With sections of 3 and 4 rows, pos 5 skips the first section (5 becomes 2) and returns
    	// the second section's row 2. A position at or past the total yields null.
    	for (int i = 0; i < sections.size(); ++i) {
    		PresenterListAdapter list = sections.get(i);
    		
    		int count = list.getCount();
    		if (count > pos) return list.getItem(pos);
    		
    		pos -= count;
    	}
    	
    	return null;
    }

    public long getItemId(int pos) {
        return pos;
    }

    public View getView(int pos, View convertView, ViewGroup parent) {
		for (int i = 0; i < sections.size(); ++i) {
			PresenterListAdapter list = sections.get(i);
			
			int count = list.getCount();
			if (count > pos) {
				return list.getView(pos, convertView, parent);
			}
			
			pos -= count;
		}
		
		return null;
	}

    @Override
	public boolean isEnabled(int pos) {
		for (int i = 0; i < sections.size(); ++i) {
			PresenterListAdapter list = sections.get(i);
			
			int count = list.getCount();
			if (count > pos) {
				return list.isEnabled(pos);
			}
			
			pos -= count;
		}
		
		return false;
	}
    
    @Override
	public int getItemViewType(int pos) {
		for (int i = 0; i < sections.size(); ++i) {
			PresenterListAdapter list = sections.get(i);
			
			int count = list.getCount();
			if (count > pos) {
				return list.getItemViewType(pos);
			}
			
			pos -= count;
		}
		
		// Reached only when pos is at or past the combined row count.
		return IGNORE_ITEM_VIEW_TYPE;
	}
    
    /**
     * Sums only the sections' real items and leaves out the header, footer and loading rows that
     * getCount includes.
     */
    public int getItemCount() {
		int total = 0;

		for (PresenterListAdapter list : sections) {
			total += list.getItemCount();
		}

		return total;
	}

    public boolean hasItems() {
		for (PresenterListAdapter list : sections) {
			if (list.hasItems()) return true;
		}

		return false;
	}

    public boolean isLoading() {
		for (PresenterListAdapter list : sections) {
			if (list.isLoading()) return true;
		}

		return false;
	}

    public void refresh() {
    	notifyDataSetChanged();
    }

    public void addSection(PresenterListAdapter section) {
		sections.add(section);
		// Registering is what routes the section's later notifications into
		// presenterListDataSetChanged and presenterListDataSetInvalidated here.
		section.registerObserver(this);
		notifyDataSetChanged();
	}

    public void removeSection(PresenterListAdapter section) {
    	// Unregisters first, so the detached section no longer drives notifications on this
    	// adapter.
    	section.unregisterObserver(this);
		sections.remove(section);
		notifyDataSetInvalidated();
	}
    
    public void removeAllSections() {
    	for (PresenterListAdapter section : sections) {
    		section.unregisterObserver(this);
    	}
		sections.clear();
		notifyDataSetInvalidated();
	}

	public void presenterListDataSetChanged() {
		notifyDataSetChanged();
	}
	
	public void presenterListDataSetInvalidated() {
		notifyDataSetInvalidated();
	}
}
