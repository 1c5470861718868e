/*
 * Turns raw Bluetooth characteristic values into HeadTrackingNotification objects. Values given to
 * notifyCharacteristicChanged go to the BleReader. When the reader reports bytes, each array is
 * decoded as a fixed 12-byte record and forwarded to the delegate if one is set. Malformed records
 * and reader errors are only logged.
 */
package com.dradelio.libglyph.comm;

import android.util.Log;

import com.dradelio.libglyph.model.notification.HeadTrackingNotification;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public class HeadTrackingBleLink {
    private final BleReader bleReader;

    private Delegate delegate;

    public HeadTrackingBleLink(BleReader bleReader) {
        if (bleReader == null) {
            throw new IllegalArgumentException();
        }

        this.bleReader = bleReader;
        // The reader callback is set during construction, so bytes can arrive before setDelegate.
        // Those notifications are built and then dropped while the delegate is null.
        this.bleReader.setCallback(new BleReaderCallback());
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    private static final String TAG = "HeadTrackingBleLink";

    public void notifyCharacteristicChanged(UUID characteristicUUID, byte[] value) {
        bleReader.handleNewCharacteristicValue(characteristicUUID, value);
    }

    private class BleReaderCallback implements BleReader.Callback {
        @Override
        public void onBytesAvailable(byte[] bytes) {
            handleDataAvailable(bytes);
        }

        @Override
        public void onError(Exception e) {
            Log.e(TAG, String.format("Exception while reading BLE: %s", e.getMessage()));
        }
    }

    /**
     * A null array or any length other than 12 makes the data constructor throw. That exception is
     * caught below, so no notification is produced.
     */
    private void handleDataAvailable(byte[] data) {
        try {
            HeadTrackingNotificationData headTrackingData = new HeadTrackingNotificationData(data);
            HeadTrackingNotification headTrackingNotification = new HeadTrackingNotification();
            headTrackingNotification.setTimeSinceStart(headTrackingData.time);
            headTrackingNotification.setE0(headTrackingData.e0);
            headTrackingNotification.setE1(headTrackingData.e1);
            headTrackingNotification.setE2(headTrackingData.e2);
            headTrackingNotification.setE3(headTrackingData.e3);
            if (delegate != null) {
                delegate.onNotificationReceived(headTrackingNotification);
            }
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Received invalid bytes for head tracking data");
        }
    }

    public interface Delegate {
        void onNotificationReceived(HeadTrackingNotification notification);
    }

    private static class HeadTrackingNotificationData {
        /**
         * 4 bytes of time plus four 2-byte values gives 12 bytes.
         */
        private static final int BYTE_LENGTH = 12;

        public final long time;
        public final int e0;
        public final int e1;
        public final int e2;
        public final int e3;

        // Little-endian layout: unsigned 32-bit time followed by four unsigned 16-bit values.
        public HeadTrackingNotificationData(byte[] rawData) {
            if (rawData == null || rawData.length != BYTE_LENGTH) {
                throw new IllegalArgumentException("invalid byte length");
            }

            ByteBuffer bb = ByteBuffer.wrap(rawData);
            bb.order(ByteOrder.LITTLE_ENDIAN);

            // getInt is signed, so masking with a long widens it to unsigned. For example, bytes
            // FF FF FF FF read as -1 and become 4294967295.
            time = (bb.getInt() & 0xFFFFFFFFL);
            // Bytes 34 12 read little-endian give 0x1234, which is 4660. A raw short of -1 masks
            // to 65535, so each value lies in 0 to 65535.
            e0 = ((int) bb.getShort() & 0xFFFF);
            e1 = ((int) bb.getShort() & 0xFFFF);
            e2 = ((int) bb.getShort() & 0xFFFF);
            e3 = ((int) bb.getShort() & 0xFFFF);
        }
    }
}
