/*
 * Frees bitmap memory by recycling bitmaps, either given directly or taken from an ImageView's
 * drawable. It can also request a garbage collection.
 */
package com.dradelio.libdroid.tools;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Helper for freeing memory used by Bitmaps.
 * 
 */
public class MemTools {
	public static void free(Bitmap bitmap) {
		if (bitmap != null) {
			bitmap.recycle();
		}
	}
	
	public static void free(ImageView view) {
		Drawable d = view.getDrawable();
		// The drawable is detached before its bitmap is recycled, so the view is no longer showing
		// a recycled bitmap.
		view.setImageDrawable(null);
		
		// Only BitmapDrawable content is recycled; any other drawable is just detached from the
		// view.
		if (d instanceof BitmapDrawable) {
			BitmapDrawable bdrawable = (BitmapDrawable)d;
			
			if (bdrawable != null) {
				free(bdrawable.getBitmap());
			}
		}
	}
	
	/**
	 * Trigger GC.
	 */
	public static void gc() {
		System.gc();
	}
}
