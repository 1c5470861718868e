/*
 * Emits a HeadTrackingNotification with four random values from 0 to 65535 and the milliseconds
 * since start, once per interval derived from the requested frequency. Each tick posts the next,
 * so one chain runs on the handler until cancel clears enable; start drops any pending tick before
 * beginning a new chain.
 */
package com.dradelio.glyph.bridge;

import android.os.Handler;
import android.util.Log;

import com.dradelio.libglyph.GlyphBridge;
import com.dradelio.libglyph.model.notification.HeadTrackingNotification;

public class MockedTrackingSimulator {

    private static final String TAG = MockedTrackingSimulator.class.getSimpleName();
    private int timeInterval = 1;
    private boolean enable = false;
    private Handler handler;
    private GlyphBridge.Delegate delegate;
    private long startedAt;
    private Runnable tick;
    private int e0;
    private int e1;
    private int e2;
    private int e3;


    public MockedTrackingSimulator(Handler handler, GlyphBridge.Delegate delegate) {
        this.handler = handler;
        this.delegate = delegate;
    }

    public void start(int frequency) {
        //Notification frequency cannot exceed 1000
        if (frequency > 0 && frequency < 1000){
            // Integer division gives the interval in ms: 60 yields 16; zero, negative or values of
            // 1000 and above fall back to 1 ms.
            this.timeInterval = 1000/frequency;
        } else {
            this.timeInterval = 1;
        }

        // A tick still pending from an earlier run is dropped, so only one chain runs.
        handler.removeCallbacks(tick);
        this.startedAt = System.currentTimeMillis();
        this.enable = true;
        this.generate();
    }

    public void cancel() {
        // Only clears the flag; the pending tick still runs once, sends nothing and ends the
        // chain.
        this.enable = false;
    }

    private void generate() {
        final HeadTrackingNotification notification = new HeadTrackingNotification();

        // The same notification object is filled and sent on every tick of this run, and the tick
        // is kept so start can remove it.
        handler.postDelayed(tick = new Runnable() {
            @Override
            public void run() {
                if (enable) {
                    e0 = getRandomNumberInRange(0, 65535);
                    e1 = getRandomNumberInRange(0, 65535);
                    e2 = getRandomNumberInRange(0, 65535);
                    e3 = getRandomNumberInRange(0, 65535);

                    long timeSinceStart = System.currentTimeMillis() - startedAt;
                    notification.setTimeSinceStart(timeSinceStart);
                    notification.setE0(e0);
                    notification.setE1(e1);
                    notification.setE2(e2);
                    notification.setE3(e3);
                    delegate.onNotification(notification);

                    Log.d(TAG, "Notification Sent: "+ Long.toString(timeSinceStart) + "/" + Integer.toString(e0) + "/" + Integer.toString(e1) + "/" + Integer.toString(e2) + "/" + Integer.toString(e3));
                    generate();
                }
            }
        }, this.timeInterval);
    }

    private static int getRandomNumberInRange(int min, int max) {
        return (int)(Math.random() * ((max - min) + 1)) + min;
    }
}
