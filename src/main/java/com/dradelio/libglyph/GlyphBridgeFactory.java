/*
 * Finds the glyph GATT service and its characteristics, turns on notifications for the
 * device-to-phone characteristics one at a time, and then builds a GlyphBridgeImpl on top of
 * framed reader and writer links. create fills a FIFO of EnableNotificationTask objects and starts
 * the head task on a main-looper Handler. The GATT callback returned by getCallback routes
 * descriptor-write and characteristic-change events to that head task. When the task finishes, it
 * is removed and the next one is scheduled. Once the queue is empty, the bridge is built after a
 * delay and passed to onBridgeCreated, and any failure goes to onErrorCreating instead. Tasks only
 * complete if the caller routes its GATT events through getCallback.
 */
package com.dradelio.libglyph;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dradelio.libglyph.comm.BleCharacteristicOutputStream;
import com.dradelio.libglyph.comm.BleChunkedWriter;
import com.dradelio.libglyph.comm.BleFrameReader;
import com.dradelio.libglyph.comm.BleFrameWriter;
import com.dradelio.libglyph.comm.BleRawReader;
import com.dradelio.libglyph.comm.BleReader;
import com.dradelio.libglyph.comm.BleWriter;
import com.dradelio.libglyph.comm.FrameBleLink;
import com.dradelio.libglyph.comm.GlyphBridgeImpl;
import com.dradelio.libglyph.comm.HeadTrackingBleLink;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;

/**
 * An implementation of Bridge Factory.
 * It looks up the Glyph BLE service and its characteristics, enables
 * notifications on the characteristics read from the device one after
 * another, and then creates the bridge after a delay.
 */
public class GlyphBridgeFactory implements GlyphBridge.Factory {
    private static final UUID GLYPH_SERVICE_UUID = UUID.fromString("cd5d0ba0-7c16-11e5-a837-0800200c9a66");
    private static final UUID TO_DEVICE_FRAME_CHAR_UUID = UUID.fromString("24186a20-7c16-11e5-a837-0800200c9a66");
    private static final UUID FROM_DEVICE_FRAME_CHAR_UUID = UUID.fromString("4dab6b80-7c16-11e5-a837-0800200c9a66");
    private static final UUID FROM_DEVICE_HEAD_TRACKING_CHAR_UUID = UUID.fromString("6eadda7a-7c16-11e5-a837-0800200c9a66");

    /**
     * Pause in milliseconds before each task after the first one starts.
     */
    private static final int ENABLE_NOTIFICATION_DELAY = 250;
    /**
     * Pause in milliseconds after the last notification is enabled and before the bridge is built.
     */
    private static final int BRIDGE_CREATION_DELAY = 750;

    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic toDeviceFrameCharacteristic;
    private BluetoothGattCharacteristic fromDeviceFrameCharacteristic;
    private BluetoothGattCharacteristic fromDeviceHeadTrackingCharacteristic;
    private GlyphBridge.Delegate delegate;
    private GlyphBridge.Factory.Callback callback;
    private Handler handler;
    /**
     * The head of the queue is the task in progress; it stays queued while running so the GATT
     * callback can peek at it, and it is polled only when it completes.
     */
    private final Queue<EnableNotificationTask> enableNotificationTasks = new ArrayDeque<>( );

    public GlyphBridgeFactory() {
        super();
    }

    @Override
    public BluetoothGattCallback getCallback() {
        return gattCallback;
    }

    @Override
    public void create(BluetoothGatt bluetoothGatt, GlyphBridge.Delegate delegate, Callback callback) {
        // These fields hold the state for a single creation run; a second create call on the same
        // factory overwrites them and appends to the same queue.
        this.callback = callback;
        this.bluetoothGatt = bluetoothGatt;
        this.delegate = delegate;
        // A main-looper handler means task starts and bridge creation run on the main thread,
        // whichever thread delivered the GATT event.
        this.handler = new Handler(Looper.getMainLooper());

        BluetoothGattService glyphService = bluetoothGatt.getService( GLYPH_SERVICE_UUID );

        try {
            // A missing service or missing required characteristic is reported through the
            // callback, and nothing is queued or scheduled.
            loadAndValidateCharacteristics(glyphService);
        } catch (IllegalStateException e) {
            if (callback != null) {
                callback.onErrorCreating(e);
            }
            return;
        }

        // The frame-read characteristic is always enabled first; head tracking is optional and is
        // enabled only when the device exposes it.
        enableNotificationTasks.add(new EnableNotificationTask(bluetoothGatt, this.fromDeviceFrameCharacteristic, "frame"));

        if (fromDeviceHeadTrackingCharacteristic != null) {
            enableNotificationTasks.add(new EnableNotificationTask(bluetoothGatt, this.fromDeviceHeadTrackingCharacteristic, "head-tracking"));
        }

        // The first task starts with no delay.
        this.executeNextEnableNotificationTask(0, BRIDGE_CREATION_DELAY);
    }



    /**
     * Only the write and read frame characteristics are required; a missing head-tracking
     * characteristic stays null and just leaves out the head-tracking link.
     */
    private void loadAndValidateCharacteristics(BluetoothGattService glyphService) {
        if (glyphService == null) {
            throw new IllegalStateException("glyph BLE service is missing");
        }

        this.toDeviceFrameCharacteristic = glyphService.getCharacteristic(TO_DEVICE_FRAME_CHAR_UUID);
        this.fromDeviceFrameCharacteristic = glyphService.getCharacteristic(FROM_DEVICE_FRAME_CHAR_UUID);
        this.fromDeviceHeadTrackingCharacteristic = glyphService.getCharacteristic(FROM_DEVICE_HEAD_TRACKING_CHAR_UUID);

        if (this.toDeviceFrameCharacteristic == null) {
            throw new IllegalStateException("BLE service is missing characteristics for frame write");
        }

        if (this.fromDeviceFrameCharacteristic == null) {
            throw new IllegalStateException("BLE service is missing characteristics for frame read");
        }
    }

    private GlyphBridge createGlyphBridge() {
        // Outgoing path: BleFrameWriter encodes a frame, BleChunkedWriter slices it into 20-byte
        // pieces, and this stream sets each piece as the characteristic value and starts a GATT
        // write; a 45-byte frame goes out as 20, 20 and 5 bytes.
        OutputStream bleCharacteristicOutputStream = new BleCharacteristicOutputStream(bluetoothGatt, toDeviceFrameCharacteristic);

        BleReader frameBleReader = new BleFrameReader(FROM_DEVICE_FRAME_CHAR_UUID);
        BleWriter frameBleWriter = new BleFrameWriter( new BleChunkedWriter(bleCharacteristicOutputStream, TO_DEVICE_FRAME_CHAR_UUID) );
        FrameBleLink frameBleLink = new FrameBleLink( frameBleReader, frameBleWriter );

        HeadTrackingBleLink headTrackingBleLink = null;

        if (fromDeviceHeadTrackingCharacteristic != null) {
            BleReader headTrackingBleReader = new BleRawReader(FROM_DEVICE_HEAD_TRACKING_CHAR_UUID);
            headTrackingBleLink = new HeadTrackingBleLink( headTrackingBleReader );
        }

        // headTrackingBleLink is null when the device has no head-tracking characteristic.
        return new GlyphBridgeImpl(delegate, frameBleLink, headTrackingBleLink);

    }

    /**
     * Events are passed only to the task at the head of the queue; once the queue is empty they
     * are dropped here.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged( BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic ) {
            EnableNotificationTask task = enableNotificationTasks.peek();
            if (task != null) {
                task.onCharacteristicChanged( characteristic );
            }
        }

        @Override
        public void onDescriptorWrite( BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status ) {
            EnableNotificationTask task = enableNotificationTasks.peek();
            if (task != null) {
                task.onDescriptorWrite( descriptor, status );
            }
        }
    };

    private void handleNotificationEnableCompleted(final EnableNotificationTask task, Exception error) {
        // The completed task is always the head, so polling removes exactly that task.
        enableNotificationTasks.poll();

        if (error == null) {
            this.executeNextEnableNotificationTask( ENABLE_NOTIFICATION_DELAY, BRIDGE_CREATION_DELAY );
        } else {
            // After an error the queue is not advanced, so the remaining tasks never start and no
            // bridge is created.
            if (this.callback != null) {
                callback.onErrorCreating( new IOException( String.format( "Characteristic %s had the following error: %s",
                        task.toString(), error.getMessage() ) ) );
            }
        }
    }

    /**
     * Starts the head task after writeDelayMs, or, when no tasks remain, builds the bridge after
     * creationDelayMs; with a null callback no bridge is built.
     */
    private void executeNextEnableNotificationTask(int writeDelayMs, int creationDelayMs) {
        final EnableNotificationTask task = enableNotificationTasks.peek();
        if (task == null) {
            if (this.callback != null) {
                Runnable bridgeCreator = new Runnable() {
                    @Override
                    public void run() {
                        // Request to connect with high priority.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // requestConnectionPriority exists only from API 21 (Lollipop), hence
                            // the version check.
                            bluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                        }

                        callback.onBridgeCreated( createGlyphBridge() );
                    }
                };

                this.handler.postDelayed( bridgeCreator, creationDelayMs );
            }
        } else {
            Runnable enableNotificationRunnable = new Runnable() {
                @Override
                public void run() {
                    task.start();
                }
            };

            this.handler.postDelayed(enableNotificationRunnable, writeDelayMs);
        }
    }

    /**
     * Enables notifications for one characteristic by setting local delivery and writing its
     * notification descriptor. It completes only once a descriptor write status has arrived and
     * the changed flag is set, while the task is still active.
     */
    private class EnableNotificationTask {
        private final BluetoothGatt bluetoothGatt;
        private final BluetoothGattCharacteristic characteristic;
        private final String description;
        private BluetoothGattDescriptor descriptor;
        private final UUID CHAR_UPDATE_NOTIFICATION_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        private boolean isCharacteristicChanged;
        private int descriptorWriteResult;
        /**
         * Integer.MIN_VALUE acts as the marker for no status received yet, so it can be told apart
         * from any real GATT status.
         */
        private static final int DESCRIPTOR_NOT_WRITTEN = Integer.MIN_VALUE;
        private boolean isActive;

        public EnableNotificationTask(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, String description) {
            if (bluetoothGatt == null || characteristic == null || description == null) {
                throw new IllegalArgumentException();
            }

            this.bluetoothGatt = bluetoothGatt;
            this.characteristic = characteristic;
            this.description = description;
            this.descriptorWriteResult = DESCRIPTOR_NOT_WRITTEN;
        }


        public void start() {
            // Set before the writes so that events arriving while start runs are already counted.
            isActive = true;

            try {
                enableNotification();
                writeDescriptor();
            } catch (IOException e) {
                // Failures that happen before any GATT event are reported through the same
                // completion path as asynchronous ones.
                markCompleted(e);
            }
        }

        public String toString() {
            return this.description;
        }

        public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
            // Changes on other characteristics are ignored.
            if (this.characteristic.equals(characteristic)) {
                this.isCharacteristicChanged = true;
                this.checkIfCompleted();
            }
        }

        public void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
            // descriptor is null until writeDescriptor has looked it up, so an earlier descriptor
            // event is ignored.
            if (this.descriptor != null && this.descriptor.equals(descriptor)) {
                this.descriptorWriteResult = status;
                this.isCharacteristicChanged = true;
                this.checkIfCompleted();
            }
        }

        private void checkIfCompleted() {
            // If the task has completed, no status has arrived, or the flag is still false, it
            // waits for the next event.
            if (!this.isActive || this.descriptorWriteResult == DESCRIPTOR_NOT_WRITTEN ||
                !this.isCharacteristicChanged) {
                return;
            }

            // Any status other than GATT_SUCCESS becomes an IOException that carries the numeric
            // status.
            if (this.descriptorWriteResult == BluetoothGatt.GATT_SUCCESS) {
                this.markCompleted(null);
            } else {
                this.markCompleted(new IOException(String.format("descriptor write failed with result %d", this.descriptorWriteResult)));
            }
        }

        private void enableNotification() throws IOException {
            // This only turns on local delivery of changes; the descriptor write below is what
            // asks the device to send notifications.
            if (!bluetoothGatt.setCharacteristicNotification(characteristic, true)) {
                throw new IOException("failed setting notifications enabled");
            }
        }

        private void writeDescriptor() throws IOException {
            descriptor = characteristic.getDescriptor(CHAR_UPDATE_NOTIFICATION_DESCRIPTOR_UUID);

            if (descriptor == null) {
                throw new IOException("no notification descriptor found");
            }

            if (!descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                throw new IOException("failed to set value for notification descriptor");
            }

            if (!bluetoothGatt.writeDescriptor(descriptor)) {
                throw new IOException("failed to start writing notification descriptor");
            }
        }

        private void markCompleted(Exception exception) {
            // Clearing isActive makes checkIfCompleted ignore later events, so a task reports
            // completion only once.
            this.isActive  = false;
            GlyphBridgeFactory.this.handleNotificationEnableCompleted(this, exception);

        }
    }
}
