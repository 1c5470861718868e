/*
 * A plain View with a fixed minimum size. The factory methods build a spacer of the given width or
 * height, one pixel thick in the other direction.
 */
package com.dradelio.libdroid.widget;

import android.content.Context;
import android.view.View;

public class Spacer extends View {

    public Spacer(Context context, int width, int height) {
        super(context);
        this.setMinimumWidth(width);
        this.setMinimumHeight(height);
        this.setMeasuredDimension(width, height);
    }

    public static Spacer createHorizontalSpacer(Context context, int width) {
        return new Spacer(context, width, 1);
    }

    public static Spacer createVerticalSpacer(Context context, int height) {
        return new Spacer(context, 1, height);
    }

}
