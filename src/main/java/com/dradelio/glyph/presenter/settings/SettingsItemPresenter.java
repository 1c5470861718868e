/*
 * A single-text settings list row that puts its fixed text into the view tagged txtText.
 */
package com.dradelio.glyph.presenter.settings;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dradelio.glyph.R;
import com.dradelio.libdroid.presenter.ItemPresenter;

public class SettingsItemPresenter extends ItemPresenter {

	private final String text;

	//
	// Construction.
	//

	public SettingsItemPresenter(Context context, String text) {

		super(context, R.layout.list_settings_item);

		this.text = text;
	}

	public String getText() {
		return text;
	}


	//
	// ItemPresenter overrides.
	//

	@Override
	protected void initView(View view) {

		// Looks the view up by tag, so the list_settings_item layout must tag a TextView as
		// "txtText".
		TextView txtText = (TextView) view.findViewWithTag("txtText");
		txtText.setText(text);
	}

}
