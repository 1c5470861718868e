/*
 * A list row that shows the app version in one of two formats, chosen by a flag that toggle flips.
 * initView reads the flag only when the row's view is set up, so a toggle shows after the view is
 * set up again.
 */
package com.dradelio.glyph.presenter.settings;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dradelio.glyph.R;
import com.dradelio.libdroid.presenter.ItemPresenter;

public class SettingsVersionItemPresenter
	extends ItemPresenter
{
	/**
	 * True selects the shorter version string and false the longer one.
	 */
	private boolean shouldDisplayUserVersion = true;

	public SettingsVersionItemPresenter(Context context)
	{
		super(context, R.layout.list_version_item);
	}

	@Override
	protected void initView(View view)
	{
		TextView txtVersion = (TextView) view.findViewWithTag("txtVersion");

		if (this.shouldDisplayUserVersion)
		{
			txtVersion.setText(getString(R.string.settings_appVersion, "1.3.0"));
		}
		else
		{
			txtVersion.setText(getString(R.string.settings_appVersion, "1.3.0.014"));
		}
	}

	public void toggle()
	{
		this.shouldDisplayUserVersion = !this.shouldDisplayUserVersion;
	}
}
