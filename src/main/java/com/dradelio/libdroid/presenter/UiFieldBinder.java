/*
 * Assigns each @UiField field of an object, including inherited ones, the view in a hierarchy
 * whose tag equals the field name.
 */
package com.dradelio.libdroid.presenter;

import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;

public final class UiFieldBinder {

	private UiFieldBinder() {}

	@SuppressWarnings("rawtypes")
	public static void bind(final Object root, final View view) {
		final ArrayList<Field> uiFields = new ArrayList<Field>();

		// Gather all UI-Fields
		Class clazz = root.getClass();
		// Walks up to Object, so private annotated fields of superclasses are bound too.
		while (clazz != null) {
			for (final Field field : clazz.getDeclaredFields()) {
				if (field.getAnnotation(UiField.class) != null) {
					uiFields.add(field);
				}
			}
			clazz = clazz.getSuperclass();
		}

		// Bind each field to the view tagged with the field's name.
		for (final Field field : uiFields) {
			final View viewValue = view.findViewWithTag(field.getName());
			// Fields with no matching view keep their current value.
			if (viewValue != null) {
				try {
					field.setAccessible(true);
					// A view of the wrong type fails the cast; the failure is logged and rethrown
					// unchecked.
					field.set(root, field.getType().cast(viewValue));
				} catch (final Exception e) {
					Log.d(TAG, "Binding Failure: " + field.getName()
							+ " of type " + field.getType().getName()
							+ " threw " + e.toString());
					throw new RuntimeException(e);
				}
			}
		}
	}

	private static final String TAG = "UiFieldBinder";

}
