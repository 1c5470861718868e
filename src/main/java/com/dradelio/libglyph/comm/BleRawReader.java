package com.dradelio.libglyph.comm;

import java.util.UUID;

/**
 * An implementation of BleReader which listen to the notification changes and forwards it to
 * the handler.
 */
public class BleRawReader implements BleReader {

  /// The delegate we'll forward notifications to.
  private BleReader.Callback callback;
  /// The UUID of the characteristic on which we're reading (and whose change requests
  /// we'll accept).
  private final UUID uuid;

  /**
   * Initializes with the binary code of the characteristic that we'll listen to changes on.
   *
   * @param uuid  The UUID of the charateristic.
   */
  public BleRawReader(UUID uuid) {
    super();

    if (uuid == null) {
      throw new IllegalArgumentException();
    }
    this.uuid = uuid;
  }

  @Override
  public void setCallback(Callback callback) {
    this.callback = callback;
  }


  /**
   * See {{#BleReader#handleNewCharacteristicValue()}}.
   *
   * Will take a characteristic change; if for the expected characteristic, will forward
   * it along to the callback if set.
   */
  public void handleNewCharacteristicValue(UUID characteristicUuid, byte[] bytes) {
    // Empty notifications are dropped. Otherwise each notification is forwarded whole, with no
    // framing.
    if (this.uuid.equals(characteristicUuid) && this.callback != null && bytes.length > 0) {
      this.callback.onBytesAvailable(bytes);
    }
  }

}
