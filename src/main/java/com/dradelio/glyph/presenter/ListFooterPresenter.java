/*
 * Inflates a fixed list footer layout that has no fields or behaviour of its own.
 */
package com.dradelio.glyph.presenter;

import android.content.Context;

import com.dradelio.glyph.R;
import com.dradelio.libdroid.presenter.Presenter;

/**
 * List footer.
 * 
 *
 */
public class ListFooterPresenter extends Presenter {

	/**
	 * Constructor.
	 * @param context Android context.
	 */
	public ListFooterPresenter(Context context) {		
		super(context, R.layout.list_footer);
	}
}
