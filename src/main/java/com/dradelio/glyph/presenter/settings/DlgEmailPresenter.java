/*
 * Binds the presenter_dlg_email layout to a Presenter and adds no fields or behavior of its own.
 */
package com.dradelio.glyph.presenter.settings;

import android.content.Context;

import com.dradelio.glyph.R;
import com.dradelio.libdroid.presenter.Presenter;

public class DlgEmailPresenter extends Presenter {

	//
	// Construction.
	//

	public DlgEmailPresenter(Context context) {

		super(context, R.layout.presenter_dlg_email);
	}

}
