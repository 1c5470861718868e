/*
 * Base LinearLayout for wizard bars. Each subclass must implement setPage to show the given page
 * index.
 */
package com.dradelio.libdroid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class AbstractWizardBar extends LinearLayout {

    public AbstractWizardBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractWizardBar(Context context) {
        super(context);
    }

    public abstract void setPage(int page);

}
