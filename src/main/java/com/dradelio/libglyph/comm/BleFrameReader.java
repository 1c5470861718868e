package com.dradelio.libglyph.comm;

import java.util.UUID;

/**
 * Similar to the BleRawReader, but processes a frame out of each characteristic change pushed.
 * All the results will be pieced together. It makes the most sense to use this one with the
 * {@link FrameBleLink}.
 */
public class BleFrameReader implements BleReader {

    /// The delegate we'll forward notifications to.
    private BleReader.Callback callback;
    /// The UUID of the characteristic on which we're reading (and whose change requests
    /// we'll accept).
    private final UUID uuid;

    private final FrameProcessor frameProcessor;

    /**
     * Initializes with the binary code of the characteristic that we'll listen to changes on.
     *
     * @param uuid  The UUID of the charateristic.
     */
    public BleFrameReader(UUID uuid)
    {
        super();

        if (uuid == null) {
            throw new IllegalArgumentException();
        }
        this.uuid = uuid;
        this.frameProcessor = new FrameProcessor();
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }


    /**
     * See {{#BleReader#handleNewCharacteristicValue()}}.
     *
     * Will take a characteristic change; if for the expected characteristic, will process it and
     * contribute it to the frame decoding. If/when complete, will forward the bytes to the callback.
     */
    public void handleNewCharacteristicValue(UUID characteristicUuid, byte[] bytes)
    {
        if (this.uuid.equals(characteristicUuid)) {
            // Every byte goes through the decoder. One notification can finish zero, one or
            // several frames, and each is delivered separately.
            for (byte value : bytes) {
                byte[] decodedBytes = null;

                try {
                    decodedBytes = this.frameProcessor.decode(value);
                } catch (FrameFormatException e) {
                    if (this.callback != null) {
                        this.callback.onError(e);
                    }
                }

                if (decodedBytes != null && this.callback != null) {
                    this.callback.onBytesAvailable(decodedBytes);
                }
            }
        }
    }
}
