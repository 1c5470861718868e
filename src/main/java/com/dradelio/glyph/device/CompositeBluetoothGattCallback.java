/*
 * Lets several listeners share one BluetoothGattCallback, passing each of the five overridden GATT
 * events to every registered callback in turn.
 */
package com.dradelio.glyph.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Hands every GATT event to each registered callback, in registration order. Callbacks may
 * register or unregister while an event is being handed on.
 */
public class CompositeBluetoothGattCallback extends BluetoothGattCallback {

    /**
     * Iteration runs over a snapshot. A callback registered during dispatch first hears the next
     * event, and one unregistered during dispatch still hears the current one. Registering an
     * equal callback a second time has no effect.
     */
    private final CopyOnWriteArraySet<BluetoothGattCallback> callbacks = new CopyOnWriteArraySet<>();

    public void register(BluetoothGattCallback callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    public void unregister(BluetoothGattCallback callback) {
        if (callback != null) {
            callbacks.remove(callback);
        }
    }

    public void clear() {
        callbacks.clear();
    }

    /**
     * Events not overridden here, such as characteristic reads, keep BluetoothGattCallback's empty
     * handlers and reach no registered callback.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // An exception from one callback ends the loop, so the callbacks after it miss that event.
        for (BluetoothGattCallback callback : callbacks) {
            callback.onConnectionStateChange(gatt, status, newState);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        for (BluetoothGattCallback callback : callbacks) {
            callback.onServicesDiscovered(gatt, status);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        for (BluetoothGattCallback callback : callbacks) {
            callback.onCharacteristicChanged(gatt, characteristic);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        for (BluetoothGattCallback callback : callbacks) {
            callback.onCharacteristicWrite(gatt, characteristic, status);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        for (BluetoothGattCallback callback : callbacks) {
            callback.onDescriptorWrite(gatt, descriptor, status);
        }
    }
}
