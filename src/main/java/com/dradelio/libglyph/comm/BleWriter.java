package com.dradelio.libglyph.comm;

import java.util.UUID;

/**
 * Writes queued bytes to the BLE controller, calling the callback once it is done writing
 * (or failed).
 */
public interface BleWriter {

  /**
   * An interface for the callback that will receive the notification when the write is completed.
   * It will pass the tag it was given (with the bytes on the queue).
   */
  public interface Callback {
    /**
     * The error is null on success. It is reported once per queued item, with the tag given at
     * queueing.
     */
    void onWriteCompleted(int tag, Exception error);
  }

  /**
   * Sets the current sent comletion callback.
   *
   * @param completionCallback  New callback to set.
   */
  void setCallback(BleWriter.Callback completionCallback);
  /**
   * Null or empty byte arrays are rejected with IllegalArgumentException.
   */
  void queueBytesForWrite(byte[] bytes, int tag);
  void discardCurrentBytes();
  /**
   * This must be called for every GATT write completion, or the writer waits forever for the
   * pending chunk.
   */
  void handleCharacteristicWriteComplete(UUID characteristicUuid, int gattStatusCode);
}
