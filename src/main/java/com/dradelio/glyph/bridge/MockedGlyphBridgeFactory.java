package com.dradelio.glyph.bridge;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.os.Handler;

import com.dradelio.libglyph.GlyphBridge;

/**
 * Creates instances of {@link MockedGlyphBridge}.
 */
public class MockedGlyphBridgeFactory implements GlyphBridge.Factory {

    private final Handler handler;

    /**
     * Construct with an internal handler.
     */
    public MockedGlyphBridgeFactory() {
        // Uses the looper of the creating thread, so this constructor must run on a thread that
        // has one.
        this.handler = new Handler();
    }

    /**
     * Construct with external handler.
     *
     * @param handler The handler used to delay the responses of the created bridges.
     */
    public MockedGlyphBridgeFactory(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void create(final BluetoothGatt bluetoothGatt, final GlyphBridge.Delegate delegate, final Callback callback) {
        // The bridge is created synchronously and the GATT object is not used.
        callback.onBridgeCreated(new MockedGlyphBridge(this.handler, delegate));
    }

    @Override
    public BluetoothGattCallback getCallback() {
        return null;
    }
}
