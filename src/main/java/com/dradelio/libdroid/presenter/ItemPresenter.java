/*
 * Binds one list row. getView reuses a recycled view only if it was inflated from the same layout,
 * otherwise it inflates a fresh one. It then records the row position on both the presenter and
 * the view before calling the subclass's initView. refreshView later re-runs initView only while
 * the view still carries this presenter's position.
 */
package com.dradelio.libdroid.presenter;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import com.dradelio.libdroid.R;

public abstract class ItemPresenter {

	private final Context context;
	private final Integer layoutId;
	private int position;

	public ItemPresenter(final Context context, final int layoutId) {
		this.context = context;
		this.layoutId = layoutId;
		// Stays -1 until getView first assigns a position.
		position = -1;
	}

	public Context getContext() {
		return this.context;
	}

	public View getView() {
		return this.getView(null, 0);
	}

	public View getView(final View recyclingView, final int position) {
		final View view;

		// The default tag holds the layout id, so a view inflated from any other layout is never
		// reused.
		if (recyclingView == null
				|| !layoutId.equals(recyclingView.getTag())) {
			view = createView(layoutId);
			view.setTag(layoutId);
		} else {
			view = recyclingView;
		}

		this.position = position;

		view.setTag(R.id.itemPosition, position);
		this.initView(view);

		return view;
	}

	public int getLayoutId() {
		return this.layoutId;
	}

	public int getPosition() {
		return this.position;
	}

	public String getQuantityString(final int id, final int quantity) {
		// quantity is passed both to choose the plural form and as its format argument.
		return this.context.getResources().getQuantityString(id, quantity,
				quantity);
	}

	public String getString(final int id) {
		return this.context.getString(id);
	}

	public String getString(final int id, final Object... args) {
		return this.context.getString(id, args);
	}

	public Resources getResources() {
		return this.context.getResources();
	}

	public ContentResolver getContentResolver() {
		return this.context.getContentResolver();
	}

	public boolean isItemClickable() {
		return true;
	}

	protected final View createView(final int layoutId) {
		return ((LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				layoutId, null);
	}

	protected abstract void initView(final View view);

	protected final void refreshView(final View view) {
		final Object positionTag = view.getTag(R.id.itemPosition);
		// The int position is boxed, so equals compares values; a view since recycled for another
		// row is skipped.
		if (positionTag != null && positionTag.equals(this.position)) {
			this.initView(view);
		}
	}

}
