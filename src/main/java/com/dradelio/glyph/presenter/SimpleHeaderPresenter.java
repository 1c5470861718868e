package com.dradelio.glyph.presenter;

import android.content.Context;
import android.widget.TextView;

import com.dradelio.glyph.R;
import com.dradelio.libdroid.presenter.Presenter;
import com.dradelio.libdroid.presenter.UiField;

/**
 * List section header.
 * 
 *
 */
public class SimpleHeaderPresenter extends Presenter {

	@UiField private TextView txtView;
	
	/**
	 * Constructor.
	 * @param context Android context.
	 */
	public SimpleHeaderPresenter(Context context) {		
		super(context, R.layout.list_header);
	}

	/**
	 * Constructor.
	 * @param context Android context.
	 * @param text Section title to display.
	 */
	public SimpleHeaderPresenter(Context context, String text) {
		// Delegating to the one-argument constructor inflates the list header layout before the
		// text view is touched.
		this(context);
		
		this.txtView.setText(text);
	}

	/**
	 * Constructor.
	 * @param context Android context.
	 * @param resId String resource to load
	 */
	public SimpleHeaderPresenter(Context context, int resId) {
		this(context);
		
		this.txtView.setText(getString(resId));
	}

	/**
	 * Constructor.
	 * @param context Android context.
	 * @param layoutId Layout resource to inflate.
	 * @param resId String resource to load
	 */
	public SimpleHeaderPresenter(Context context, int layoutId, int resId) {
		// The given layout must contain a txtView field, or the text cannot be set here.
		super(context, layoutId);
		
		this.txtView.setText(getString(resId));
	}
	
	/**
	 * Get title text.
	 * @return Title text.
	 */
	public String getText() {
		// Returns whatever is currently shown, including text set from a string resource.
		return txtView.getText().toString();
	}
	
	/**
	 * Set title text.
	 * @param text Title text.
	 */
	public void setText(String text) {
		this.txtView.setText(text);
	}
}
