/*
 * Shows the low-battery variant of the modal error page, with the same title, message and close
 * handling as the plain error dialog; only the inflated layout differs.
 */
package com.dradelio.glyph.presenter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dradelio.glyph.R;
import com.dradelio.libdroid.presenter.PagePresenter;
import com.dradelio.libdroid.presenter.UiField;

/**
 * Modal error dialog.
 * 
 *
 */
public class ErrorLowBatteryDialogPagePresenter extends PagePresenter implements View.OnClickListener {

	@UiField private TextView txtTitle;
	@UiField private TextView txtMessage;
	@UiField private Button btnClose;
	@UiField private FrameLayout frmClose;

	/**
	 * Constructor.
	 * @param context Android context.
	 * @param title Title to display.
	 * @param message Body to display.
	 */
	public ErrorLowBatteryDialogPagePresenter(Context context, String title, String message) {

		super(context, R.layout.page_error_low_battery_dialog);

		// The button and the frame share one listener, and onClick never checks which of them
		// fired.
		btnClose.setOnClickListener(this);
		frmClose.setOnClickListener(this);

		this.txtTitle.setText(title);
		this.txtMessage.setText(message);
	}

	@Override
	public void onClick(View v) {
		// Finishing the parent activity is the only way this page closes, whichever close view was
		// tapped.
		finishParentActivity();
	}
}
