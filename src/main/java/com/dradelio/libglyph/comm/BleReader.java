package com.dradelio.libglyph.comm;

import java.util.UUID;

/**
 * Processes a chunk of data coming from a BLE connection (device to phone), and passes the
 * resulting bytes on to a callback.
 */
public interface BleReader {

  /**
   * The typical completion callback type.
   */
  public interface Callback {
    /**
     * When a chunk is decoded and is ready to be used.
     * @param bytes The bytes that were read
     */
    void onBytesAvailable(byte[] bytes);

    /**
     * When an error occurs reading bytes.
     * @param exception The exception that occured
     */
    void onError(Exception exception);
  }

  /**
   * Setting a new callback replaces any earlier one. While it is null, the data read is dropped.
   */
  void setCallback(Callback callback);

  /**
   * Values for other characteristic UUIDs are ignored, so one GATT event can be fanned out to
   * every reader.
   */
  void handleNewCharacteristicValue(UUID characteristicUuid, byte[] bytes);
}
