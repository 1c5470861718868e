package com.dradelio.libglyph.comm;

import android.bluetooth.BluetoothGatt;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Takes a characteristic-sized chunk and writes it to the BLE controller, calling the callback
 * once it is done writing (or failed).
 *
 * Note that while this class will let you queue multiple data items (for writing), each is still
 * handled asynchronously (at a delay by the BLE controller). We will wait for any pending push
 * to complete before initiating the next one.
 *
 * Because of the overall BLE characteristic length limit (20-bytes), we will slice up the byte
 * array we got into up to 20-byte characteristic chunks.
 */
public class BleChunkedWriter implements BleWriter {

  /**
   * The tag is returned unchanged in the completion callback so that callers can match results to
   * their requests.
   */
  private class WriteItem {
    public final byte[] bytes;
    public final int tag;

    public WriteItem(byte[] bytes, int tag) {
      if (bytes == null) {
        throw new IllegalArgumentException();
      }

      this.bytes = bytes;
      this.tag = tag;
    }
  }

  /// The maximum length of a BLE GATT characteristic.
  private static final int MAX_BLE_CHARACT_WRITE_LENGTH = 20;

  /// The Bluetooth write queue.
  private final Queue<WriteItem> writeQueue;
  /// The current completion callback.
  private BleWriter.Callback callback;

  /// The UUID of the characteristic being written.
  private final UUID uuid;

  /// The output stream to write to.
  private final OutputStream outputStream;

  /// The current write item; the one in progress being written, whose array we're slicing
  /// into chunks.
  private WriteItem currentWriteItem;
  /// The index of the byte in the current write item to write in the next
  /// chunk (or continue at).
  private int currentIndex;

  /// Whether a buffer was sent and we're still waiting for it to be marked complete.
  private boolean isAwaitingWriteCompletion;

  /**
   * Initialization.
   *
   * @param outputStream  OutputStream to which to send the data.
   * @param uuid  The BLE UUID of the BluetoothGattCharacteristic on which we're writing.
   */
  public BleChunkedWriter(OutputStream outputStream, UUID uuid) {
    super();

    if (outputStream == null || uuid == null) {
      throw new IllegalArgumentException();
    }

    this.outputStream = outputStream;
    this.uuid = uuid;

    this.writeQueue = new ConcurrentLinkedQueue<>();
  }


  /**
   * Sets the current sent comletion callback.
   *
   * @param completionCallback  New callback to set.
   */
  public void setCallback(BleWriter.Callback completionCallback) {
    this.callback = completionCallback;
  }

  /**
   * Queues up an array of bytes to be written.   This will let the BLE queue process it at its own
   * pace (it is written in as many 20-byte packets as are needed, pushed in order.  Because the
   * writing is asynchronous, we'll ensure that only one write push operation is running at a time,
   * waiting for the {@link #handleCharacteristicWriteComplete
   * handleCharacteristicWriteComplete()} to be hit before starting the next one).
   *
   * The callback will be brought over with the input tag when done (after writing or failed).
   *
   * @param bytes   Array of bytes to write out.
   * @param tag     Tag identifier for what this write is about.
   */
  public void queueBytesForWrite(byte[] bytes, int tag) {
    if (bytes == null || bytes.length == 0) {
      throw new IllegalArgumentException("bytes cannot be null or of length 0");
    }

    // Writing starts right away if the writer is idle. Otherwise the item waits until earlier
    // chunks complete.
    this.writeQueue.add(new WriteItem(bytes, tag));
    this.writeNextChunkHelper();
  }

  /**
   * Called when a characteristic write completes, to say whether a push to the BLE controller
   * was completed, and whether it was successful or not.
   *
   * @param characteristicUuid  The UUID of the characteristic for which the write
   *                            completion is raised.
   * @param gattStatusCode      BLE GATT status code (whether it was successful).
   */
  public void handleCharacteristicWriteComplete(UUID characteristicUuid, int gattStatusCode) {
    // Completions for other characteristics, or ones that arrive when no chunk is pending, are
    // ignored.
    if (this.uuid.equals(characteristicUuid) && this.isAwaitingWriteCompletion) {
      this.isAwaitingWriteCompletion = false;

      if (gattStatusCode == BluetoothGatt.GATT_SUCCESS) {
        // On the final chunk this may overshoot. For a 45-byte item the index goes 0, 20, 40, 60,
        // and isCurrentArrayDone treats 60 ≥ 45 as finished.
        this.currentIndex += MAX_BLE_CHARACT_WRITE_LENGTH;
        if (this.currentWriteItem != null && this.isCurrentArrayDone() && this.callback != null) {
          // The write is done - we pushed out the last chunk of data in the current
          // array.
          this.callback.onWriteCompleted(this.currentWriteItem.tag, null);
        }
        // else - wait for the next push to complete (in the next chunk's
        // situation).
      } else if (this.currentWriteItem != null) {  // if not success
        // A failed chunk drops the rest of its item, which is reported once with its tag, and the
        // queue then moves on. A chunk whose item was already discarded has no one to report to.
        int tagSave = this.currentWriteItem.tag;
        this.discardCurrentBytes();
        if (this.callback != null) {
          this.callback.onWriteCompleted(tagSave, new IOException("BLE reported the write failed"));
        }
      }

      this.writeNextChunkHelper();

    }
  }

  /**
   * Helper to check whether all bytes in current array were pushed to the BLE controller.
   *
   * @return  True if all bytes in the current array were pushed out already, or the
   *          {@link #currentWriteItem} is null (nothing to push to the controller)
   */
  protected boolean isCurrentArrayDone() {
    return this.currentWriteItem == null ||
           this.currentIndex >= this.currentWriteItem.bytes.length;
  }

  /**
   * Keeps calling {@link #writeNextChunk()} until it no longer reports a failed write.
   */
  protected void writeNextChunkHelper() {
    // This loops only while writeNextChunk fails. Each failure discards one item, so the loop ends
    // once the queue is empty.
    while (!this.writeNextChunk()) {
      // try again
    }
  }

  /**
   * Writes a chunk of data to the Glyph.  It will use either the next unused data, or rotate
   * to the next array if all bytes of the current one have been pushed to the controller.
   *
   * The method will return True when it's in a 'good' state: either a chunk was pushed and awaits
   * being confirmed as complete, or there was nothing to push.  It will return False when there
   * was an error in the write, and you should try continuing with the next one (no waiting).
   *
   * @return  True when success (can continue with next), False when error.
   */
  protected boolean writeNextChunk() {
    if (this.isAwaitingWriteCompletion) {
      // Wait for that first.
      // DON'T push the next chunk; that has to come from the complete callback.

    } else {
      // Will we need to advance the current byte array, to the next one?
      if (this.isCurrentArrayDone()) {
        // When the queue is empty, poll returns null, which leaves the writer idle.
        this.currentWriteItem = this.writeQueue.poll();
        this.currentIndex = 0;
      }

      if (this.currentWriteItem != null) {
        // For a 45-byte item this gives chunks of 20, 20 and 5 bytes.
        int numBytes = Math.min(
                this.currentWriteItem.bytes.length - this.currentIndex,
                MAX_BLE_CHARACT_WRITE_LENGTH);

        // Write the current chunk.
        try {
          for (int i = 0; i < numBytes; i++) {
            this.outputStream.write(this.currentWriteItem.bytes[this.currentIndex + i]);
          }

          this.outputStream.flush();  // push byte through
          // This is set only after flush succeeds. The next chunk is started only from the
          // completion handler.
          this.isAwaitingWriteCompletion = true;

        } catch (IOException error) {
          // On a failed flush the item's remaining bytes are dropped, and the queue moves on.
          int tagSave = this.currentWriteItem.tag;
          this.discardCurrentBytes();
          if (this.callback != null) {
            this.callback.onWriteCompleted(tagSave, error);
          }

          // Signal failed so it calls us again.
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Discard the bytes that are currently in progress.  This will re-set {{#currentIndex}}
   * and {{#currentWriteItem}} fields.
   */
  public void discardCurrentBytes() {
    // This does not clear isAwaitingWriteCompletion, so a pending completion still advances the
    // queue.
    this.currentIndex = 0;
    this.currentWriteItem = null;
  }
}
