/*
 * Page-level presenter that adds lifecycle hooks, alert dialogs, keyboard control and activity
 * access on top of Presenter. Every navigation method first checks that the context implements
 * HasNavigation and that the navigator reports this page as current, then forwards the call. From
 * any other page, or outside such a context, the call does nothing. Activity-dependent helpers
 * cast the context when it is an Activity and otherwise do nothing or return null.
 */
package com.dradelio.libdroid.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dradelio.libdroid.R;
import com.dradelio.libdroid.activity.AbstractActivity;
import com.dradelio.libdroid.activity.ActivityResultObserver;
import com.dradelio.libdroid.controller.Controller;
import com.dradelio.libdroid.trait.HasNavigation;

public class PagePresenter
extends Presenter
implements ActivityResultObserver, HasNavigation {

	public PagePresenter(final View view) {
		super(view);
	}

	public PagePresenter(final Context context, final int layoutId) {
		super(context, layoutId);
	}

	/**
	 * Lifecycle hooks with empty bodies; subclasses override only those they need.
	 */
	public void aboutToEnter() {}

	public void aboutToLeave() {}

	public void onShow() {}

	public void onResume() {}

	public void onPause() {}

	/**
	 * Instance forms use this presenter's context.
	 */
	public void showError(final int messageId) {
		showError(getContext(), messageId);
	}

	public void showError(final String message) {
		showError(getContext(), message);
	}

	/**
	 * The dialog is not cancelable, so it closes only through its single OK button, whose null
	 * listener just dismisses it.
	 */
	public static void showError(final Context context, final int messageId) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setCancelable(false);
		alert.setMessage(messageId);
		alert.setNeutralButton(R.string.btnOk, null);
		// Any exception from show is dropped: no dialog appears and the caller is not told.
		try { alert.show(); } catch (Exception e) {}
	}

	public static void showError(final Context context, final String message) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setCancelable(false);
		alert.setMessage(message);
		alert.setNeutralButton(R.string.btnOk, null);
		try { alert.show(); } catch (Exception e) {}
	}

	/**
	 * Uses the same non-cancelable OK dialog as showError.
	 */
	public void showMessage(final int messageId) {
		showError(getContext(), messageId);
	}

	public void showMessage(final String message) {
		showError(getContext(), message);
	}

	/**
	 * Builds a dialog identical to showError's.
	 */
	public static void showMessage(
			final Context context,
			final int messageId) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setCancelable(false);
		alert.setMessage(messageId);
		alert.setNeutralButton(R.string.btnOk, null);
		try { alert.show(); } catch (Exception e) {}
	}

	public static void showMessage(
			final Context context,
			final String message) {
		final AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setCancelable(false);
		alert.setMessage(message);
		alert.setNeutralButton(R.string.btnOk, null);
		try { alert.show(); } catch (Exception e) {}
	}

	/**
	 * Returns null when the context is not an Activity.
	 */
	public ContentResolver getContentResolver() {
		final Activity activity = getParentActivity();
		return activity != null ? activity.getContentResolver() : null;
	}

	/**
	 * Does nothing when the context is not an Activity.
	 */
	protected void finishParentActivity() {
		final Context context = getContext();
		if (context instanceof Activity) {
			final Activity activity = (Activity) context;
			activity.finish();
		}
	}

	/**
	 * popToRoot through showPageAnimated all follow this same guard-and-forward pattern.
	 */
	@Override
	public void popToRoot() {
		final Context context = getContext();
		if (context instanceof HasNavigation) {
			final HasNavigation hasNavigation = (HasNavigation) context;
			// Only the current page may drive navigation, so a page in the background cannot
			// change the stack.
			if (hasNavigation.isCurrentPage(this)) {
				hasNavigation.popToRoot();
			}
		}
	}

	@Override
	public void popToRootAnimated() {
		final Context context = getContext();
		if (context instanceof HasNavigation) {
			final HasNavigation hasNavigation = (HasNavigation) context;
			if (hasNavigation.isCurrentPage(this)) {
				hasNavigation.popToRootAnimated();
			}
		}
	}

	@Override
	public void pushPage(final PagePresenter page) {
		final Context context = getContext();
		if (context instanceof HasNavigation) {
			final HasNavigation hasNavigation = (HasNavigation) context;
			if (hasNavigation.isCurrentPage(this)) {
				hasNavigation.pushPage(page);
			}
		}
	}

	@Override
	public void removePage(final PagePresenter page) {
		final Context context = getContext();
		if (context instanceof HasNavigation) {
			final HasNavigation hasNavigation = (HasNavigation) context;
			if (hasNavigation.isCurrentPage(this)) {
				hasNavigation.removePage(page);
			}
		}
	}

	@Override
	public void resetStackWithPage(final PagePresenter page) {
		final Context context = getContext();
		if (context instanceof HasNavigation) {
			final HasNavigation hasNavigation = (HasNavigation) context;
			if (hasNavigation.isCurrentPage(this)) {
				hasNavigation.resetStackWithPage(page);
			}
		}
	}

	@Override
	public void resetStackWithPageAnimated(final PagePresenter page) {
		final Context context = getContext();
		if (context instanceof HasNavigation) {
			final HasNavigation hasNavigation = (HasNavigation) context;
			if (hasNavigation.isCurrentPage(this)) {
				hasNavigation.resetStackWithPageAnimated(page);
			}
		}
	}

	@Override
	public boolean showPreviousPage() {
		final Context context = getContext();
		if (context instanceof HasNavigation) {
			final HasNavigation hasNavigation = (HasNavigation) context;
			if (hasNavigation.isCurrentPage(this)) {
				// Passes on the navigator's answer; the method returns false when the call is not
				// forwarded.
				return hasNavigation.showPreviousPage();
			}
		}

		return false;
	}

	@Override
	public void showNextPage() {
		final Context context = getContext();
		if (context instanceof HasNavigation) {
			final HasNavigation hasNavigation = (HasNavigation) context;
			if (hasNavigation.isCurrentPage(this)) {
				hasNavigation.showNextPage();
			}
		}
	}

	@Override
	public void showPage(final int position) {
		final Context context = getContext();
		if (context instanceof HasNavigation) {
			final HasNavigation hasNavigation = (HasNavigation) context;
			if (hasNavigation.isCurrentPage(this)) {
				hasNavigation.showPage(position);
			}
		}
	}

	@Override
	public void showPageAnimated(final int position) {
		final Context context = getContext();
		if (context instanceof HasNavigation) {
			final HasNavigation hasNavigation = (HasNavigation) context;
			if (hasNavigation.isCurrentPage(this)) {
				hasNavigation.showPageAnimated(position);
			}
		}
	}

	/**
	 * Answers for any page, not just this one; with no navigator in the context, every page counts
	 * as current.
	 */
	@Override
	public boolean isCurrentPage(final PagePresenter page) {
		final Context context = getContext();
		if (context instanceof HasNavigation) {
			final HasNavigation hasNavigation = (HasNavigation) context;
			return hasNavigation.isCurrentPage(page);
		}

		return true;
	}

	public boolean isCurrentPage() {
		return this.isCurrentPage(this);
	}

	/**
	 * Null unless the context is an AbstractActivity, which supplies the controller for the given
	 * class.
	 */
	public <T extends Controller> T getController(final Class<T> type) {
		final Context context = getContext();

		if (context instanceof AbstractActivity) {
			return ((AbstractActivity) context).getController(type);
		} else {
			return null;
		}
	}

	protected void startActivity(final Intent intent) {
		final Context context = getContext();
		if (context instanceof Activity) {
			final Activity activity = (Activity) context;
			activity.startActivity(intent);
		}
	}

	/**
	 * Null when the context is not an Activity; the AppCompat variant below does the same for
	 * AppCompatActivity.
	 */
	protected Activity getParentActivity() {
		return getContext() instanceof Activity ? (Activity) getContext() : null;
	}

	protected AppCompatActivity getParentAppCompatActivity() {
		return getContext() instanceof AppCompatActivity ? (AppCompatActivity) getContext() : null;
	}

	/**
	 * Resolving the root activity is left to AbstractActivity, starting from this context.
	 */
	protected Activity getRootActivity() {
		return AbstractActivity.getRootActivity(this.getContext());
	}

	public void addMenuOptions(final Menu menu) {}

	/**
	 * Requires an Activity context: getParentActivity returns null otherwise, and getSystemService
	 * is then called on null.
	 */
	public void showKeyboard(final View view) {
		final Activity activity = this.getParentActivity();
		final InputMethodManager inputManager =
			(InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Focus comes first, because the input method is shown for the focused view; SHOW_IMPLICIT
		// marks the request as not explicitly asked for by the user.
		view.requestFocus();
		inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public void hideKeyboard(final View view) {
		final Activity activity = getParentActivity();
		final InputMethodManager inputManager =
			(InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Works through the view's window token; with flags 0 the keyboard is hidden even if it
		// was shown explicitly.
		inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Silently skipped when the context is not an Activity.
	 */
	public void startActivityForResult(final Intent intent, final int requestCode) {
		final Activity parentActivity = this.getParentActivity();

		if (parentActivity != null) {
			parentActivity.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Empty hook required by ActivityResultObserver; subclasses override it to handle results.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {}

}
