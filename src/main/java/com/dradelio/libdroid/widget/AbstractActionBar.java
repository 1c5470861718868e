/*
 * Base LinearLayout for action bars with a back helper. goToPreviousTask finishes the Activity
 * behind the given view's Context, or behind the given Context. A null view or context, or a
 * Context that is not an Activity, is ignored. It does nothing when that activity is the root of
 * its task, so the last activity of a task is never closed this way.
 */
package com.dradelio.libdroid.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public abstract class AbstractActionBar extends LinearLayout {

    public AbstractActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void goToPreviousTask(View view) {
        if (view != null) {
            goToPreviousTask(view.getContext());
        }
    }

    public void goToPreviousTask(Context context) {
        if (context != null) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isTaskRoot()) {
                    activity.finish();
                }
            }
        }
    }

}
