/*
 * Single-method callback that receives a View plus new and old x and y values.
 */
package com.dradelio.libdroid.widget.listener;

import android.view.View;

public interface OnScrollChangedListener {
	public void onScrollChanged(View view, int x, int y, int oldx, int oldy);
}
