/*
 * Converts density-independent pixels to device pixels using the display metrics of the
 * application context held by AppContextHolder.
 */
package com.dradelio.libdroid.tools;

import android.content.res.Resources;
import android.util.TypedValue;

import com.dradelio.libdroid.core.AppContextHolder;

/**
 * Dp utilities.
 * 
 */
public class DpVisitor {
    public static int toPixels(float dp) {
        Resources r = AppContextHolder.getAppContext().getResources();
        // The cast truncates: 1.5dp at density 1.5 is 2.25 pixels, which becomes 2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }
}
