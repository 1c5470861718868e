/*
 * Wraps a row view and fills the child TextViews found by the tags "txtTitle" and "txtDetail",
 * from either strings or resource ids. The click listener is set on the whole row view.
 */
package com.dradelio.libdroid.widget.listview;

import android.view.View;
import android.widget.TextView;

public class DetailDisclosureItem {
	
	private final View view;
	
	public DetailDisclosureItem(View view) {
		this.view = view;
	}
	
	public void setTitle(String title) {
		((TextView) view.findViewWithTag("txtTitle")).setText(title);
	}
	
	public void setDetailText(String detailText) {
		((TextView) view.findViewWithTag("txtDetail")).setText(detailText);
	}
	
	public void setTitle(int resId) {
		((TextView) view.findViewWithTag("txtTitle")).setText(resId);
	}
	
	public void setDetailText(int resId) {
		((TextView) view.findViewWithTag("txtDetail")).setText(resId);
	}
	
	public void setOnClickListener(View.OnClickListener onClickListener) {
		view.setOnClickListener(onClickListener);
	}
	
}
