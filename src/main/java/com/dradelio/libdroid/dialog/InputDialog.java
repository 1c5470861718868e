/*
 * Shows a text-entry AlertDialog prefilled with the stored input. OK hides the keyboard, stores
 * the edited text and passes it to the Callback; Cancel only hides the keyboard. Options for line
 * count and a KeyListener are applied to the EditText on each show(). The static helpers choose
 * single-line or three-line layouts.
 */
package com.dradelio.libdroid.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.KeyListener;
import android.widget.EditText;

import com.dradelio.libdroid.R;
import com.dradelio.libdroid.presenter.PagePresenter;

/**
 * 
 * {@link InputDialog} shows a dialog for entering text.
 * 
 */
public class InputDialog {
	private final Context context;
	private Callback callback;
	private String title = "";
	private String input = "";
	private KeyListener keyListener;
	/**
	 * Set to true in the constructor, so a plain show() gives a one-line field.
	 */
	private boolean singleLine;

	public InputDialog(Context context) {
		this.context = context;
		this.singleLine = true;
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

	public boolean isSingleLine() {
		return singleLine;
	}

	public void setSingleLine(boolean singleLine) {
		this.singleLine = singleLine;
	}

	public KeyListener getKeyListener() {
		return keyListener;
	}

	public void setKeyListener(KeyListener keyListener) {
		this.keyListener = keyListener;
	}

	public Callback getCallback() {
		return callback;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void show() {
		final PagePresenter presenter = new PagePresenter(context, R.layout.dlg_input);
		// The field is looked up by its tag in the inflated layout.
		final EditText edtInput = (EditText) presenter.findViewWithTag("edtInput");
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		edtInput.setText(input);

		// A custom KeyListener replaces the field's default one, for example to limit which
		// characters can be typed.
		if (keyListener != null) {
			edtInput.setKeyListener(keyListener);
		}

		// Both branches set single-line mode. The multi-line branch then shows 3 lines, turns off
		// horizontal scrolling so long text wraps, and clears the transformation so the text is
		// displayed as typed.
		if (singleLine) {
			edtInput.setSingleLine(true);
			edtInput.setLines(1);
		} else {
			edtInput.setSingleLine(true);
			edtInput.setLines(3);
			edtInput.setHorizontallyScrolling(false);
			edtInput.setTransformationMethod(null);
		}

		builder.setTitle(title);
		builder.setView(presenter.getView());
		builder.setPositiveButton(R.string.btnOk,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The keyboard is hidden before the dialog goes away, so it does not stay
						// on screen.
						presenter.hideKeyboard(presenter.getView());
						// The stored input changes only on OK, so getInput() afterwards returns
						// the confirmed text; after Cancel it keeps the old value.
						input = edtInput.getText().toString();
						if (callback != null) {
							callback.onInputChanged(input);
						}
					}
				});

		builder.setNegativeButton(R.string.btnCancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						presenter.hideKeyboard(presenter.getView());
					}
				});

		builder.show();
	}

	/**
	 * The explicit setSingleLine(true) matches the constructor default.
	 */
	public static void show(Context context, String title, String input,
			Callback callback) {

		InputDialog dlg = new InputDialog(context);
		dlg.setTitle(title);
		dlg.setInput(input);
		dlg.setCallback(callback);
		dlg.setSingleLine(true);
		dlg.show();
	}

	/**
	 * Same as show() but with the three-line wrapped layout.
	 */
	public static void showMultiLines(Context context, String title,
			String input, Callback callback) {

		InputDialog dlg = new InputDialog(context);
		dlg.setTitle(title);
		dlg.setInput(input);
		dlg.setCallback(callback);
		dlg.setSingleLine(false);
		dlg.show();
	}

	public interface Callback {
		void onInputChanged(String input);
	}
}
