/*
 * A settings row that shows either the firmware version or the build info under matching labels.
 * Which one it shows depends on a flag that toggle() flips.
 */
package com.dradelio.glyph.presenter.settings;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dradelio.glyph.R;

public class SettingsFwVersionItemPresenter extends SettingsValueItemPresenter {

	private String  textRightFw;
	private String  textRightBuildInfo;
	private boolean isBuildInfoDisplayed = false;

	//
	// Construction.
	//

	public SettingsFwVersionItemPresenter(Context context, 
			                              String textRightFw,
			                              String textRightBuildInfo) {

		// Passes empty texts to the base class because initView is overridden here and never uses
		// the base texts.
		super(context, "", "");

		this.textRightFw = textRightFw;
		this.textRightBuildInfo = textRightBuildInfo;
	}

	@Override
	protected void initView(View view) {

		TextView txtTextLeft = (TextView) view.findViewWithTag("txtTextLeft");
		TextView txtTextRight = (TextView) view.findViewWithTag("txtTextRight");

		if (isBuildInfoDisplayed) {
			txtTextLeft.setText(R.string.settings_buildInfo);
			txtTextRight.setText(textRightBuildInfo);
		} else {
			txtTextLeft.setText(R.string.settings_currentFirmware);
			txtTextRight.setText(textRightFw);
		}
	}

	/**
	 * Only stores the value. The row shows it after its view is next initialised, once the list is
	 * refreshed.
	 */
	public void setTextRightBuildInfo(String textRightBuildInfo) {
		this.textRightBuildInfo = textRightBuildInfo;
	}
	
	/**
	 * Changes only the flag. The caller must refresh the list for the view to switch, as
	 * GlyphInfoPagePresenter does.
	 */
	public void toggle() {
		isBuildInfoDisplayed = !isBuildInfoDisplayed;
	}

	@Override
	public boolean isItemClickable() {
		return true;
	}

}
