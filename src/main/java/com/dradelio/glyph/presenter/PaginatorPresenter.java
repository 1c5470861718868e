/*
 * Builds a horizontal row of page dots with one image per page. The selected dot uses the active
 * drawable and the others use the inactive one. Each dot is followed by a square spacer. The
 * constructor inflates the layout and fills the row once, and nothing changes the selection
 * afterward.
 */
package com.dradelio.glyph.presenter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dradelio.glyph.R;
import com.dradelio.libdroid.presenter.Presenter;
import com.dradelio.libdroid.presenter.UiField;
import com.dradelio.libdroid.tools.DpVisitor;

/**
 * List paginator.
 * 
 *
 */
public class PaginatorPresenter extends Presenter {

	@UiField private LinearLayout lytContent;
	
	/**
	 * Constructor.
	 * @param context Android context.
	 * @param initial Initial selected page (starts at 1).
	 * @param count Total page count in list
	 */
	public PaginatorPresenter(Context context, int initial, int count) {		
		super(context, R.layout.presenter_paginator);
		
		populate(initial, count);
	}

	private void populate(int initial, int count) {
		// For example, initial 2 and count 3 add off, spacer, on, spacer, off, spacer, so six
		// children, with a spacer after the last dot as well. An initial outside 1..count leaves
		// every dot off, and a count of 0 or less adds nothing.
		for(int i=0; i<count; i++) {
			if((i+1) == initial) {
				this.lytContent.addView(getOnView());
			} else {
				this.lytContent.addView(getOffView());
			}
			
			this.lytContent.addView(getSpacerView());			
		}
	}

	private View getOnView() {
		ImageView imgOn = new ImageView(getContext());
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// The selected dot uses the active (blue) drawable and unselected ones the inactive (grey)
		// one.
		imgOn.setImageResource(R.drawable.ic_dot_active);
		imgOn.setLayoutParams(params);

		return imgOn;
	}

	private View getOffView() {
		ImageView imgOff = new ImageView(getContext());
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	
		imgOff.setImageResource(R.drawable.ic_dot_inactive);
		imgOff.setLayoutParams(params);
	
		return imgOff;
	}

	private View getSpacerView() {
		ImageView imgSpacer = new ImageView(getContext());
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				DpVisitor.toPixels(8), 
				DpVisitor.toPixels(8));
	
		imgSpacer.setLayoutParams(params);
	
		return imgSpacer;
	}
}
