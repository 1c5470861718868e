/*
 * An ArrayAdapter preloaded with the single entry passed to the constructor and shown through the
 * given text view resource.
 */
package com.dradelio.libdroid.widget.listview;

import android.content.Context;
import android.widget.ArrayAdapter;

public final class SingleEntryListAdapter<T> extends ArrayAdapter<T> {
	
	public SingleEntryListAdapter(Context context, int textViewResourceId, T entry) {
		super(context, textViewResourceId);
		add(entry);
	}

}
