/*
 * Base for response handlers that also drive a loading indicator. Callbacks built without an
 * adapter share one static progress dialog and a static count of pending callbacks. Each such
 * constructor raises the count, execute lowers it before onResponse, and the dialog is dismissed
 * once the count reaches zero. Callbacks built with a PresenterListAdapter instead mark that
 * adapter as loading until their response arrives, and are not counted.
 */
package com.dradelio.libdroid.network;

import android.app.ProgressDialog;
import android.content.Context;

import com.dradelio.libdroid.R;
import com.dradelio.libdroid.presenter.Presenter;
import com.dradelio.libdroid.widget.listview.PresenterListAdapter;

public abstract class OperationCallback<T extends Response>
{
	private static int operations = 0;
	private static ProgressDialog dlgProgress = null;

	private PresenterListAdapter presenterListAdapter = null;

	// ===========================================================
	// = Constructors
	// ===========================================================

	public OperationCallback()
	{
		// Counted even without a dialog, so a dialog opened by another callback stays up until
		// this one executes too.
		operations++;
	}

	public OperationCallback(final Context context)
	{
		operations++;

		if (context != null && dlgProgress == null && presenterListAdapter == null)
		{
			dlgProgress = ProgressDialog.show(context, "", context.getString(R.string.text_progress), true);
		}
	}

	public OperationCallback(final PresenterListAdapter presenterListAdapter)
	{
		// Do not increment operation counter
		this.presenterListAdapter = presenterListAdapter;
		this.presenterListAdapter.setLoading(true);
	}

	public OperationCallback(final Presenter presenter)
	{
		// A null presenter gives a null context: the callback is counted, but no dialog is shown.
		this(presenter == null ? null : presenter.getContext());
	}

	// ===========================================================
	// = Methods
	// ===========================================================

	public final void execute(T response)
	{
		// Non-presenter behavior. - Must decrement counter
		if (presenterListAdapter == null)
		{
			operations--;
			onResponse(response);
			// Example: two Context callbacks raise the count to 2; the first execute leaves 1 with
			// the dialog up, and the second reaches 0 and dismisses it.
			if (operations == 0 && dlgProgress != null)
			{
				try
				{
					dlgProgress.dismiss();
				}
				catch (IllegalArgumentException e)
				{
					// nothing
				}

				dlgProgress = null;
			}
		}
		else
		// Presenter behavior. - Must not decrement
		{
			onResponse(response);
			presenterListAdapter.setLoading(false);
		}
	}

	protected abstract void onResponse(T response);
}
