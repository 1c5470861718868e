/*
 * Connects to one glyph and builds a GlyphBridge over it. A real glyph goes over Bluetooth GATT
 * and gets its bridge once services are discovered; a mocked glyph gets one from a mocked factory
 * after a 500 ms delay. GATT events arrive through a composite callback handed to connectGatt. The
 * mediator registers on it first, then the factory's callback while the bridge is built, then the
 * bridge's own callback. Connection results, responses and notifications are posted to the handler
 * and forwarded to the GlyphMonitor from ServicesHolder. The gatt and bridge fields hold the
 * state: gatt alone means connecting, and a bridge means connected.
 */
package com.dradelio.glyph.monitor.glyph;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.dradelio.glyph.ServicesHolder;
import com.dradelio.glyph.bridge.MockedGlyphBridgeFactory;
import com.dradelio.glyph.device.CompositeBluetoothGattCallback;
import com.dradelio.glyph.model.Glyph;
import com.dradelio.libglyph.GlyphBridge;
import com.dradelio.libglyph.GlyphBridgeFactory;
import com.dradelio.libglyph.model.notification.AbstractGlyphNotification;
import com.dradelio.libglyph.model.request.AbstractGlyphRequest;
import com.dradelio.libglyph.model.response.AbstractGlyphResponse;

final class GlyphMediator extends BluetoothGattCallback implements GlyphBridge.Delegate {
    private static final String TAG = "GlyphMediator";

    private final Context context;
    private final Glyph glyph;
    /**
     * This is the object passed to connectGatt, and every GATT callback this mediator uses is
     * registered on it.
     */
    private final CompositeBluetoothGattCallback callback;
    /**
     * Bound to the looper of the thread that creates the mediator, so posted work runs on that
     * thread rather than on the thread delivering GATT callbacks.
     */
    private final Handler handler = new Handler();

    /**
     * Set by connectGatt and cleared by disconnect; it stays null for a mocked glyph.
     */
    private BluetoothGatt gatt;
    private GlyphBridge bridge;

    public GlyphMediator(Context context, Glyph glyph) {
        this.context = context;
        this.glyph = glyph;

        callback = new CompositeBluetoothGattCallback();
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Service discovery comes next, and its result decides whether a bridge is built.
        if (newState == BluetoothGatt.STATE_CONNECTED) {
            Log.d(TAG, "GATT device connected");
            gatt.discoverServices();
        } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
            Log.d(TAG, "GATT device disconnected");
            onDisconnectedGlyph();
        }
    }

    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A failed discovery builds no bridge and is reported as a disconnection.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.d(TAG, "GATT services discovered");
                    setupGlyphBridge(new GlyphBridgeFactory(), gatt);
                } else {
                    Log.d(TAG,
                            String.format("GATT services discovery finished with: %d", status));
                    onDisconnectedGlyph();
                }
            }
        });
    }

    @Override
    public void onResponse(final AbstractGlyphResponse response) {
        // Events arriving after disconnect has cleared the bridge are dropped.
        if (bridge != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    GlyphMonitor glyphMonitor = ServicesHolder.getGlyphMonitor();
                    if (glyphMonitor != null) {
                        glyphMonitor.onResponse(response);
                    }
                }
            });
        }
    }

    @Override
    public void onNotification(final AbstractGlyphNotification notification) {
        if (bridge != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    GlyphMonitor glyphMonitor = ServicesHolder.getGlyphMonitor();
                    if (glyphMonitor != null) {
                        glyphMonitor.onNotification(notification);
                    }
                }
            });
        }
    }

    public void connect() {
        // Any earlier attempt is torn down first, so the mediator holds at most one gatt and one
        // bridge.
        if (isConnectedOrConnecting()) {
            disconnect();
        }

        callback.register(this);

        if (glyph.isMocked()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setupGlyphBridge(new MockedGlyphBridgeFactory(), null);
                }
            }, 500);
        } else {
            gatt = glyph.getDevice().connectGatt(context, false, callback);
        }
    }

    public void disconnect() {
        callback.unregister(this);

        if (bridge != null) {
            callback.unregister(bridge.getCallback());

            bridge.close();
            bridge = null;
        }

        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }

        // Clears anything still registered, such as a factory callback left behind by a setup that
        // never finished, and drops a bridge setup still waiting on the handler.
        callback.clear();
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isConnected() {
        return bridge != null;
    }

    /**
     * For a mocked glyph gatt stays null, so this reads false during the 500 ms before the bridge
     * is set up.
     */
    public boolean isConnecting() {
        return gatt != null && bridge == null;
    }

    public boolean isConnectedOrConnecting() {
        return isConnected() || isConnecting();
    }

    public void send(AbstractGlyphRequest request) {
        // Requests sent before the bridge exists or after disconnect are dropped here; the
        // monitor's scheduled timeout still answers them.
        if (bridge != null) {
            bridge.send(request);
        }
    }

    private void setupGlyphBridge(final GlyphBridge.Factory factory,
                                  final BluetoothGatt gatt) {

        // Registered before create so that GATT events during creation also reach the factory;
        // both outcomes below unregister it.
        callback.register(factory.getCallback());
        factory.create(gatt, this, new GlyphBridge.Factory.Callback() {
            @Override
            public void onBridgeCreated(GlyphBridge glyphBridge) {
                callback.unregister(factory.getCallback());
                bridge = glyphBridge;

                // A factory that yields a null bridge is treated as a failed connection.
                if (bridge != null) {
                    BluetoothGattCallback gattCallback = bridge.getCallback();
                    if (gattCallback != null) {
                        callback.register(gattCallback);
                    }

                    // Reported only after the bridge's callback is registered, so the bridge is
                    // set up before the monitor hears of the connection.
                    onConnectedGlyph(glyph);
                } else {
                    onDisconnectedGlyph();
                }
            }

            @Override
            public void onErrorCreating(Exception e) {
                Log.d(TAG, "Exception while trying to create the bridge", e);

                callback.unregister(factory.getCallback());
                // A failed creation is reported as a disconnection, like a factory that yields no
                // bridge.
                bridge = null;
                onDisconnectedGlyph();
            }
        });
    }

    /**
     * Both reports go through the handler and are skipped when ServicesHolder has no monitor;
     * disconnect drops any still queued.
     */
    private void onConnectedGlyph(final Glyph glyph) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                GlyphMonitor glyphMonitor = ServicesHolder.getGlyphMonitor();
                if (glyphMonitor != null) {
                    glyphMonitor.onConnectedGlyph(glyph);
                }
            }
        });
    }

    private void onDisconnectedGlyph() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                GlyphMonitor glyphMonitor = ServicesHolder.getGlyphMonitor();
                if (glyphMonitor != null) {
                    glyphMonitor.onDisconnectedGlyph();
                }
            }
        });
    }
}
