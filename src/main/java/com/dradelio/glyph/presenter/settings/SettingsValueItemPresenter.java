/*
 * A two-column settings list row with a fixed left label and a replaceable right value. Every row
 * reports itself as clickable.
 */
package com.dradelio.glyph.presenter.settings;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dradelio.glyph.R;
import com.dradelio.libdroid.presenter.ItemPresenter;

public class SettingsValueItemPresenter extends ItemPresenter {

	private final String textLeft;
	private       String textRight;

	//
	// Construction.
	//

	public SettingsValueItemPresenter(Context context, String textLeft, String textRight) {

		super(context, R.layout.list_settings_item2);

		this.textLeft = textLeft;
		this.textRight = textRight;
	}


	//
	// ItemPresenter overrides.
	//

	@Override
	protected void initView(View view) {

		// Looks the views up by tag, so list_settings_item2 must tag TextViews as "txtTextLeft"
		// and "txtTextRight".
		TextView txtTextLeft = (TextView) view.findViewWithTag("txtTextLeft");
		TextView txtTextRight = (TextView) view.findViewWithTag("txtTextRight");

		txtTextLeft.setText(textLeft);
		txtTextRight.setText(textRight);
	}

	/**
	 * Takes effect only when initView runs again for this row.
	 */
	public void setTextRight(String textRight) {
		this.textRight = textRight;
	}

	@Override
	public boolean isItemClickable() {
		return true;
	}

}
