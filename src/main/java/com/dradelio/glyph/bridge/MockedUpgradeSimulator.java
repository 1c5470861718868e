package com.dradelio.glyph.bridge;

import android.os.Handler;
import android.util.Log;

import com.dradelio.libglyph.GlyphBridge;
import com.dradelio.libglyph.model.notification.UpgradeFirmwareNotification;
import com.dradelio.libglyph.model.type.UpgradeFirmwareStatus;

public class MockedUpgradeSimulator {

    private static final String TAG = MockedUpgradeSimulator.class.getSimpleName();

    /**
     * Status changed callback. Called when the status of the {@link MockedUpgradeSimulator} changes.
     */
    public interface Callback {
        /**
         * The status of the UpgradeSimulator has changed.
         *
         * @param status The new status.
         */
        void onUpgradeStatusChanged(UpgradeFirmwareStatus status);
    }

    private UpgradeFirmwareStatus lastUpgradeFirmwareStatus = null;
    private Handler handler;
    private GlyphBridge.Delegate delegate;
    private Callback callback;

    public MockedUpgradeSimulator(Handler handler, GlyphBridge.Delegate delegate, Callback callback) {
        this.handler = handler;
        this.delegate = delegate;
        this.callback = callback;
    }

    int notificationCount;
    int notificationIndex = 0;
    int size;
    private Runnable tick;

    public void start(int size) {
        // A run sends 20 to 30 notifications in total, each 200 to 400 ms apart.
        // A tick still pending from an earlier run is dropped, so only one chain runs.
        handler.removeCallbacks(tick);
        this.size = size;
        notificationCount = getRandomNumberInRange(20, 30);
        notificationIndex = 0;
        setStatus(UpgradeFirmwareStatus.Ongoing);
        generate();
    }

    public void cancel() {
        setStatus(UpgradeFirmwareStatus.Canceled);
    }

    private void generate() {
        final UpgradeFirmwareNotification notification = new UpgradeFirmwareNotification();

        handler.postDelayed(tick = new Runnable() {
            @Override
            public void run() {
                notificationIndex++;

                // Once cancelled, the chain stops silently with no further notification.
                if (notificationIndex < notificationCount) {
                    if (lastUpgradeFirmwareStatus == UpgradeFirmwareStatus.Ongoing) {
                        notification.setStatus(UpgradeFirmwareStatus.Ongoing);
                        // Progress is in bytes of the image the start request carries: index 5
                        // of 25 of a 4096-byte image gives 819.
                        notification.setBytes(notificationIndex * size / notificationCount);
                        delegate.onNotification(notification);

                        Log.d(TAG, "Ongoing Notification Sent: " + Integer.toString(notificationIndex) + "/" + Integer.toString(notificationCount));
                        generate();
                    }
                } else if (lastUpgradeFirmwareStatus == UpgradeFirmwareStatus.Ongoing) {
                    // The completed status is set directly instead of through setStatus and
                    // reported to the callback explicitly; the final notification always reports
                    // the whole size because the index equals the count here.
                    MockedUpgradeSimulator.this.lastUpgradeFirmwareStatus = UpgradeFirmwareStatus.Completed;
                    notification.setStatus(MockedUpgradeSimulator.this.lastUpgradeFirmwareStatus);
                    notification.setBytes(notificationIndex * size / notificationCount);
                    callback.onUpgradeStatusChanged(UpgradeFirmwareStatus.Completed);
                    delegate.onNotification(notification);

                    Log.d(TAG, "Completed Notification Sent: " + Integer.toString(notificationIndex) + "/" + Integer.toString(notificationCount));
                }
            }
        }, getRandomNumberInRange(200, 400));
    }

    private void setStatus(UpgradeFirmwareStatus status) {
        // Repeated setting of the same status does not notify the callback.
        if (this.lastUpgradeFirmwareStatus != status) {
            this.lastUpgradeFirmwareStatus = status;
            if (this.callback != null) {
                this.callback.onUpgradeStatusChanged(status);
            }
        }

    }

    private static int getRandomNumberInRange(int min, int max) {
        return (int)(Math.random() * ((max - min) + 1)) + min;
    }
}
