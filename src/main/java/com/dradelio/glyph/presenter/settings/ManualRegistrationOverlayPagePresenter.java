/*
 * Shows an overlay in which both a close button and a surrounding frame finish the parent activity
 * when tapped.
 */
package com.dradelio.glyph.presenter.settings;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dradelio.glyph.R;
import com.dradelio.libdroid.presenter.PagePresenter;
import com.dradelio.libdroid.presenter.UiField;

public class ManualRegistrationOverlayPagePresenter extends PagePresenter implements View.OnClickListener {

	@UiField
	private Button btnClose;

	@UiField
	private FrameLayout frmClose;

	//
	// Construction.
	//

	public ManualRegistrationOverlayPagePresenter(Context context) {

		super(context, R.layout.page_manual_registration_overlay);

		// Both views share this presenter as their listener, so a tap on either one closes the
		// overlay the same way.
		frmClose.setOnClickListener(this);
		btnClose.setOnClickListener(this);
	}


	//
	// View.OnClickListener overrides
	//

	@Override
	public void onClick(View v) {

		// Finishing the parent activity dismisses the whole overlay rather than just this page.
		ManualRegistrationOverlayPagePresenter.this.finishParentActivity();
	}
}
