/*
 * Shows a yes/no AlertDialog and reports the choice to a Callback. Callers set the title, text and
 * optional button labels, then call show(), which builds a new dialog from the current fields on
 * each call. The static show() does all of this in one step with the default Yes/No labels.
 */
package com.dradelio.libdroid.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dradelio.libdroid.R;

public final class ConfirmationDialog {
	private final Context context;
	private Callback callback;
	private String title = "";
	private String text = "";
	/**
	 * String resource ids; 0, the default, means the library's Yes/No strings are used.
	 */
	private int positiveButtonTextId;
	private int negativeButtonTextId;

	public ConfirmationDialog(Context context) {
		this.context = context;
	}

	public Callback getCallback() {
		return callback;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPositiveButtonText(int textId) {
		this.positiveButtonTextId = textId;
	}

	public void setNegativeButtonText(int textId) {
		this.negativeButtonTextId = textId;
	}

	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A resource id of 0 is never valid, so 0 here means that no custom label was set.
		int posButtonTextId = positiveButtonTextId != 0 ? positiveButtonTextId
				: R.string.btnYes;
		int negButtonTextId = negativeButtonTextId != 0 ? negativeButtonTextId
				: R.string.btnNo;

		builder.setMessage(text);
		builder.setTitle(title);
		// Not cancelable, so the back key cannot close it without one of the two buttons being
		// pressed.
		builder.setCancelable(false);
		builder.setPositiveButton(posButtonTextId,
				new DialogInterface.OnClickListener() {
					// The callback field is read when the button is clicked, so a callback set
					// after show() still receives the answer; with none set, the click just closes
					// the dialog.
					public void onClick(DialogInterface dialog, int whichButton) {
						if (callback != null)
							callback.onYes();
					}
				});

		builder.setNegativeButton(negButtonTextId,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (callback != null)
							callback.onNo();
					}
				});

		builder.show();
	}

	/**
	 * Button labels stay at the defaults because this path never sets them.
	 */
	public static void show(Context context, String title, String text,
			Callback callback) {
		ConfirmationDialog dlg = new ConfirmationDialog(context);
		dlg.setTitle(title);
		dlg.setText(text);
		dlg.setCallback(callback);
		dlg.show();
	}

	// //////////////////////////////////////////////////////////////////////////
	// Nested Types
	// //////////////////////////////////////////////////////////////////////////

	public interface Callback {
		void onYes();

		void onNo();
	}
}
