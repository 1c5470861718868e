package com.dradelio.libglyph.comm;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that buffers bytes and, on flush, writes them to a
 * {@link android.bluetooth.BluetoothGattCharacteristic} BLE characteristic.
 */
public class BleCharacteristicOutputStream extends OutputStream {
  /// The default limit on Bluetooth GATT characteristic lengths.
  private final static int DEFAULT_BLE_MAX_WRITE = 20;

  /// The buffer for the bytes that will be written in the next batch.
  private final ByteArrayOutputStream buffer;

  /// The GATT connection on which the characteristic lives.
  private final BluetoothGatt gatt;
  /// The BLE characteristic to write.
  private final BluetoothGattCharacteristic characteristic;

  /**
   * Initialization with the BLE GATT connection (on which the characteristic lives).
   * @param gatt  GATT connection
   * @param characteristic  The characteristic to write.
   */
  public BleCharacteristicOutputStream(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    super();

    if (gatt == null || characteristic == null) {
      throw new IllegalArgumentException();
    }

    this.gatt = gatt;
    this.characteristic = characteristic;

    this.buffer = new ByteArrayOutputStream(DEFAULT_BLE_MAX_WRITE);
  }

  @Override
  public void write(int one_byte) {
    this.buffer.write(one_byte);
  }

  @Override
  public void flush() throws IOException {
    // Each flush sends the whole buffer as one characteristic write, so callers must keep it
    // within the characteristic limit. An empty buffer does nothing.
    byte[] array = this.buffer.toByteArray();
    // The buffer is reset before the write starts, so the bytes of a write that fails are not
    // sent again with the next flush.
    this.buffer.reset();

    if (array.length > 0) {
      if (!characteristic.setValue(array)) {
        throw new IOException(String.format("Failed to set value of charac %s (value length %d)",
                this.characteristic.toString(), array.length));
      }

      if (!this.gatt.writeCharacteristic(characteristic)) {
        throw new IOException(String.format("Failed to start write of charac %s",
                this.characteristic.toString()));
      }
    }
  }
}
