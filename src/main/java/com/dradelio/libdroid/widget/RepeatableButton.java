/*
 * A Button that, once a positive repeat delay is set, keeps calling its click listener at that
 * interval after a long press. Repeating stops when a touch or trackball UP or CANCEL arrives, or
 * when DPAD center or Enter is released. setOnClickListener keeps its own copy of the listener so
 * the repeating Runnable can call it. A delay of 0 or less turns long-clicking off.
 */
package com.dradelio.libdroid.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class RepeatableButton extends Button {

    private final Handler handler = new Handler();
    /**
     * While isPressed, each run calls the listener once and posts itself again. Example: a delay
     * of 100 ms gives about ten calls per second.
     */
    private final Runnable repeatableRunnable = new Runnable() {
        @Override
        public void run() {

            if (isPressed) {
                onClickListener.onClick(RepeatableButton.this);
                handler.postDelayed(this, repeatableDelay);
            }

        }
    };

    private int repeatableDelay;
    private boolean isPressed;
    private View.OnClickListener onClickListener;

    public RepeatableButton(Context context) {
        super(context);
        init();
    }

    public RepeatableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RepeatableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        isPressed = false;
        repeatableDelay = 0;
    }

    public int getRepeatableDelay() {
        return repeatableDelay;
    }

    public void setRepeatableDelay(int delay) {
        repeatableDelay = delay;
        if (repeatableDelay > 0) {
            setLongClickable(true);
            // A later non-positive delay leaves this listener set but turns long-clicking off, so
            // no new repeats start.
            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    isPressed = true;
                    // Posting makes the first repeat run on the next pass of the message loop,
                    // without waiting for the delay.
                    handler.post(repeatableRunnable);
                    // Returning false leaves the long press unconsumed, so the normal click can
                    // still fire when the button is released.
                    return false;
                }
            });
        } else {
            setLongClickable(false);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // The View superclass gives no way to read the listener back, so it is stored here as
        // well.
        onClickListener = listener;
        super.setOnClickListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        cancelLongpressIfRequired(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        cancelLongpressIfRequired(event);
        return super.onTrackballEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            isPressed = false;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void cancelLongpressIfRequired(MotionEvent event) {
        if ((event.getAction() == MotionEvent.ACTION_CANCEL) || (event.getAction() == MotionEvent.ACTION_UP)) {
            isPressed = false;
        }
    }

}
