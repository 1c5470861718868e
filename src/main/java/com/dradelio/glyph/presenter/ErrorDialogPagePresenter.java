/*
 * Shows a modal error page that fills its title and message from the constructor and closes the
 * hosting activity when the close button or close frame is tapped.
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
public class ErrorDialogPagePresenter extends PagePresenter implements View.OnClickListener {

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
	public ErrorDialogPagePresenter(Context context, String title, String message) {
		
		// The UiField views are used right after this call, so they have to be bound to the
		// inflated layout by it.
		super(context, R.layout.page_error_dialog);
		
		btnClose.setOnClickListener(this);
		frmClose.setOnClickListener(this);
		
		this.txtTitle.setText(title);
		this.txtMessage.setText(message);
	}

	@Override
	public void onClick(View v) {
		// Either view ends the whole parent activity, which is what dismisses this page.
		finishParentActivity();
	}
}
