/*
 * Builds a settings list page with two sections: five navigation rows and a single version row.
 * Tapping a navigation row goes through onSelectedItem, which matches the row by reference against
 * the stored item fields and pushes the matching page presenter. Tapping the version row twice
 * within DOUBLE_TAP_TIMEOUT milliseconds toggles that row's version format and refreshes its
 * section.
 */
package com.dradelio.glyph.presenter.settings;

import android.content.Context;
import android.view.View;

import com.dradelio.glyph.R;
import com.dradelio.glyph.presenter.settings.register.RegisterGlyphPagePresenter;
import com.dradelio.libdroid.presenter.ListPresenter;
import com.dradelio.libdroid.presenter.PagePresenter;
import com.dradelio.libdroid.widget.listview.PresenterListAdapter;
import com.dradelio.libdroid.widget.listview.PresenterListClickListener;

public class SettingsPagePresenter
	extends ListPresenter
{
	/**
	 * Largest gap, in milliseconds, between two version-row taps that still counts as a double
	 * tap.
	 */
	private static final int DOUBLE_TAP_TIMEOUT = 200;
	private final PresenterListAdapter<SettingsItemPresenter> sectionSettings = new PresenterListAdapter<SettingsItemPresenter>();
	private final PresenterListAdapter<SettingsVersionItemPresenter> sectionVersion = new PresenterListAdapter<SettingsVersionItemPresenter>();
	private final SettingsItemPresenter itemGlyphInfo;
	private final SettingsItemPresenter itemRegisterGlyph;
	
	private final SettingsItemPresenter itemHelp;

	private final SettingsItemPresenter itemLegal;
	private final SettingsItemPresenter itemPrivacy;

	/**
	 * Time of the previous version-row tap in milliseconds, updated on every tap. Starting at zero
	 * makes the first tap's gap larger than the timeout.
	 */
	private long lastClickTime = 0;

	/**
	 * Field initializers run after the superclass constructor returns, so getContext is called on
	 * an already constructed ListPresenter.
	 */
	private final SettingsVersionItemPresenter settingsVersionItemPresenter = new SettingsVersionItemPresenter(this.getContext());
	
	public SettingsPagePresenter(Context context)
	{
		super(context, R.layout.page_settings);

		itemGlyphInfo = new SettingsItemPresenter(context, getString(R.string.settings_deviceInfo));
		this.sectionSettings.add(itemGlyphInfo);
		itemRegisterGlyph = new SettingsItemPresenter(context, getString(R.string.settings_register));
		this.sectionSettings.add(itemRegisterGlyph);

		itemHelp = new SettingsItemPresenter(context, getString(R.string.settings_help));
		this.sectionSettings.add(itemHelp);

		itemLegal = new SettingsItemPresenter(context, getString(R.string.settings_termsConditions));
		this.sectionSettings.add(itemLegal);
		itemPrivacy = new SettingsItemPresenter(context, getString(R.string.settings_privacyPolicy));
		this.sectionSettings.add(itemPrivacy);

		this.sectionVersion.add(this.settingsVersionItemPresenter);

		// Each section gets its own listener bound to its own adapter, so the two selection
		// callbacks receive differently typed items.
		addSection(this.sectionSettings, new PresenterListClickListener<SettingsItemPresenter>(this.sectionSettings)
				{
					@Override
					public void onSelection(SettingsItemPresenter selectedItem, View view)
					{
						onSelectedItem(selectedItem);
					}
				});

		addSection(this.sectionVersion, new PresenterListClickListener<SettingsVersionItemPresenter>(this.sectionVersion)
				{
					@Override
					public void onSelection(SettingsVersionItemPresenter selectedItem, View view)
					{
						// Example: taps at 1000 and 1150 ms are 150 apart, which is within 200, so
						// the format toggles. A third tap at 1400 is 250 after 1150 and does
						// nothing. Because the time is stored on every tap, three taps 100 ms
						// apart toggle twice.
						long curTime = System.currentTimeMillis();

						// A double tap toggles the displayed version format
						if ((curTime - lastClickTime) <= DOUBLE_TAP_TIMEOUT)
						{
							settingsVersionItemPresenter.toggle();
							// toggle only flips a flag, and the refresh lets the section redraw
							// the row with the new text.
							sectionVersion.refresh();
						}

						lastClickTime = curTime;
					}
				});
	}

	/**
	 * Comparison is by reference, so only the five instances created in the constructor match. The
	 * checks are separate ifs, but at most one can hold because the items are distinct objects. An
	 * unmatched item leaves presenter null, and nothing is pushed.
	 */
	private void onSelectedItem(SettingsItemPresenter item)
	{
		Context context = this.getContext();
		PagePresenter presenter = null;

		if (item == itemGlyphInfo)
		{
			presenter = new GlyphInfoPagePresenter(context);
		}
		if (item == itemRegisterGlyph)
		{
			presenter = new RegisterGlyphPagePresenter(context);
		}

		if (item == itemHelp)
		{
			presenter = new HelpPagePresenter(context);
		}

		if (item == itemLegal)
		{
			presenter = new LegalPagePresenter(context);
		}

		if (item == itemPrivacy)
		{
			presenter = new PrivacyPolicyPagePresenter(context);
		}
		
		if (presenter != null)
		{
			this.pushPage(presenter);
		}
	}
}
