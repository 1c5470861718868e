/*
 * Holds a context and a root view, either given or inflated from a layout id. Right after
 * obtaining the view, it fills the object's @UiField fields through UiFieldBinder. The remaining
 * methods are lookups on that context and view.
 */
package com.dradelio.libdroid.presenter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Presenter {

	private final Context context;
	private final View view;

	public Presenter(final View view) {
		this.context = view.getContext();
		this.view = view;
		// Binding runs inside this constructor, before subclass field initializers, so an @UiField
		// field with an explicit initializer is overwritten by that initializer afterwards.
		UiFieldBinder.bind(this, view);
	}

	public Presenter(
			final Context context,
			final int layoutId) {
		// context must be assigned first, because createView reads it.
		this.context = context;
		this.view = createView(layoutId);
		UiFieldBinder.bind(this, view);
	}

	public View getView() {
		return this.view;
	}

	public Context getContext() {
		return this.context;
	}

	public String getQuantityString(final int id, final int quantity) {
		// quantity also serves as the single format argument.
		return this.getQuantityString(id, quantity, quantity);
	}

	public String getQuantityString(
			final int id,
			final int quantity,
			final Object... args) {
		return this.context.getResources().getQuantityString(id,
			quantity,
			args);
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

	public View findViewById(final int viewId) {
		return this.view.findViewById(viewId);
	}

	public View findViewWithTag(final Object tag) {
		return this.view.findViewWithTag(tag);
	}

	protected final View createView(final int layoutId) {
		return ((LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				layoutId, null);
	}

	protected final View createView(
			final int layoutId,
			final ViewGroup parent) {
		// With a parent, the view is attached and LayoutInflater returns the parent rather than
		// the inflated view; with null, it returns the bare view.
		return ((LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				layoutId, parent, (parent != null));
	}

}
