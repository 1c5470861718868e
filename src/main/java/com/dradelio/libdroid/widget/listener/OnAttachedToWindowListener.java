/*
 * Single-method callback contract that hands a View to its implementer.
 */
package com.dradelio.libdroid.widget.listener;

import android.view.View;

public interface OnAttachedToWindowListener {
	public void onAttachedToWindow(View view);
}
