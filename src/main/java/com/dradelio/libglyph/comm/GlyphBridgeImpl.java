/*
 * Routes Bluetooth GATT callback events into a required frame link and an optional head-tracking
 * link, and passes the responses and notifications they produce to one delegate. The constructor
 * installs an inner delegate on each link present and marks the bridge open. The callback returned
 * by getCallback forwards events only while the bridge is open. Outgoing requests go only through
 * the frame link. After close, GATT events are dropped and the links no longer report to this
 * bridge.
 */
package com.dradelio.libglyph.comm;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.dradelio.libglyph.GlyphBridge;
import com.dradelio.libglyph.model.notification.AbstractGlyphNotification;
import com.dradelio.libglyph.model.notification.HeadTrackingNotification;
import com.dradelio.libglyph.model.request.AbstractGlyphRequest;
import com.dradelio.libglyph.model.response.AbstractGlyphResponse;

public class GlyphBridgeImpl implements GlyphBridge {
    private static final String TAG = "GlyphBridgeImpl";

    private final FrameBleLink frameBleLink;
    private final HeadTrackingBleLink headTrackingBleLink;
    protected final Delegate delegate;

    protected boolean isOpen;

    public GlyphBridgeImpl(
            Delegate delegate,
            FrameBleLink frameBleLink,
            HeadTrackingBleLink headTrackingBleLink
    ) {
        // Only the frame link is mandatory; a null head-tracking link is allowed and means head
        // tracking is unsupported.
        if (frameBleLink == null) {
            throw new IllegalArgumentException();
        }

        this.frameBleLink = frameBleLink;
        this.headTrackingBleLink = headTrackingBleLink;
        this.delegate = delegate;

        // The GATT callback checks this flag, so events are forwarded only after construction and
        // before close.
        isOpen = true;

        frameBleLink.setDelegate(new FrameBleLinkDelegate());
        if (isHeadTrackingSupported()) {
            headTrackingBleLink.setDelegate(new HeadTrackingBleLinkDelegate());
        } else {
            Log.w(TAG, "Head tracking is not supported");
        }
    }

    @Override
    public void send(AbstractGlyphRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("request cannot be null");
        }

        frameBleLink.sendRequest(request);
    }

    /**
     * The app registers this callback with its GATT connection. No UUID filtering happens here:
     * every changed value goes to the frame link and, if present, the head-tracking link.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Write completions concern only the frame link, since only it sends requests.
            if ( isOpen ) {
                frameBleLink.notifyCharacteristicWriteComplete(characteristic.getUuid(), status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if ( isOpen ) {
                frameBleLink.notifyCharacteristicChanged(characteristic.getUuid(), characteristic.getValue());
                if (headTrackingBleLink != null) {
                    headTrackingBleLink.notifyCharacteristicChanged(
                            characteristic.getUuid(),
                            characteristic.getValue()
                    );
                }
            }
        }
    };


    public BluetoothGattCallback getCallback() {
        return gattCallback;
    }

    /**
     * Repeat calls do nothing. The head-tracking link is only detached from its delegate, while
     * the frame link is also closed.
     */
    public void close() {
        if ( isOpen ) {
            isOpen = false;

            if (headTrackingBleLink != null) {
                headTrackingBleLink.setDelegate(null);
            }
            frameBleLink.setDelegate(null);
            frameBleLink.close();
        }
    }

    private class FrameBleLinkDelegate implements FrameBleLink.Delegate {
        @Override
        public void onResponseReceived(AbstractGlyphResponse response) {
            // A null response or a missing bridge delegate causes the event to be dropped
            // silently.
            if (delegate != null && response != null) {
                delegate.onResponse(response);
            }
        }

        @Override
        public void onNotificationReceived(AbstractGlyphNotification notification) {
            if (delegate != null && notification != null) {
                delegate.onNotification(notification);
            }
        }

    }

    public boolean isHeadTrackingSupported() {
        return headTrackingBleLink != null;
    }

    /**
     * Head-tracking notifications reach the same delegate onNotification method as frame
     * notifications, so the receiver tells them apart by type.
     */
    private class HeadTrackingBleLinkDelegate implements HeadTrackingBleLink.Delegate {
        @Override
        public void onNotificationReceived(HeadTrackingNotification notification) {
            if (delegate != null && notification != null) {
                delegate.onNotification(notification);
            }
        }
    }
}
