/*
 * Shows a password-entry AlertDialog built from its own layout, prefilled with the stored input.
 * OK hides the keyboard, stores the typed text and hands it to the Callback. Cancel only hides the
 * keyboard and keeps the old input.
 */
package com.dradelio.libdroid.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.dradelio.libdroid.R;
import com.dradelio.libdroid.presenter.PagePresenter;

/**
 * 
 * {@link InputPasswordDialog} shows a dialog for entering a password.
 * 
 */
public class InputPasswordDialog {
	private final Context context;
	private Callback callback;
	private String title = "";
	private String input = "";

	public InputPasswordDialog(Context context) {
		this.context = context;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getInput() {
		return input;
	}

	public void setInput(String input) {
		this.input = input;
	}

	public Callback getCallback() {
		return callback;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void show() {
		// Any masking of the typed text comes from this layout, since no input type is set in
		// code.
		final PagePresenter presenter = new PagePresenter(context, R.layout.dlg_input_password);
		final EditText edtInput = (EditText) presenter.findViewWithTag("edtInput");
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// Prefills the field, so an existing value can be edited.
		edtInput.setText(input);

		builder.setTitle(title);
		builder.setView(presenter.getView());
		builder.setPositiveButton(R.string.btnOk,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The keyboard is dismissed before the dialog closes.
						presenter.hideKeyboard(presenter.getView());
						// Overwrites the stored input only on OK; getInput() then returns what was
						// typed.
						input = edtInput.getText().toString();
						if (callback != null) {
							callback.onInputChanged(input);
						}
					}
				});

		// Cancel leaves both the input and the callback untouched.
		builder.setNegativeButton(R.string.btnCancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						presenter.hideKeyboard(presenter.getView());
					}
				});

		builder.show();
	}

	/**
	 * One-call form: builds, fills and shows a new dialog.
	 */
	public static void show(Context context, String title, String input,
			Callback callback) {

		InputPasswordDialog dlg = new InputPasswordDialog(context);
		dlg.setTitle(title);
		dlg.setInput(input);
		dlg.setCallback(callback);
		dlg.show();
	}

	public interface Callback {
		void onInputChanged(String input);
	}
}
