package com.dradelio.libglyph;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;

import com.dradelio.libglyph.model.notification.AbstractGlyphNotification;
import com.dradelio.libglyph.model.request.AbstractGlyphRequest;
import com.dradelio.libglyph.model.response.AbstractGlyphResponse;

/**
 * The GlyphBridge entity that allows issuing commands and notification to the
 * glyph firmware. This could be used to read/write different values on
 * the device.
 */
public interface GlyphBridge {

    /**
     * Receives what the firmware sends back, both replies to requests and pushes the device makes
     * on its own.
     */
    interface Delegate {
        void onResponse(AbstractGlyphResponse response);
        void onNotification(AbstractGlyphNotification notification);
    }

    void send(AbstractGlyphRequest request);

    void close();

    BluetoothGattCallback getCallback();

    interface Factory {

        /**
         * Reports its result through the callback, either with the new bridge or with the error
         * that stopped creation.
         */
        void create(BluetoothGatt bluetoothGatt, Delegate delegate, Callback callback);

        /**
         * This callback must be registered with the GATT connection before create is called, or
         * the descriptor-write events never arrive.
         */
        BluetoothGattCallback getCallback();

        interface Callback {
            void onBridgeCreated(GlyphBridge bridge);
            void onErrorCreating(Exception exception);
        }
    }
}
