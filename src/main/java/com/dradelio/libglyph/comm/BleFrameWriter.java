/*
 * Wraps another BleWriter: each queued byte array is encoded into a frame by FrameProcessor and
 * handed to the wrapped writer with the same tag. Callback, GATT write completion and discard
 * calls are passed straight to the wrapped writer. As a result, completions come from the inner
 * writer, while encoding failures are reported from here.
 */
package com.dradelio.libglyph.comm;

import java.util.UUID;

/**
 * Encodes the bytes into a frame and passes them along to another {@link BleWriter}.
 */
public class BleFrameWriter implements BleWriter {

    /// Encodes the outgoing frames.
    private final FrameProcessor frameProcessor;
    /// The callback.
    private BleWriter.Callback callback;
    /// The writer the framed bytes are passed to.
    private final BleWriter writer;

    public BleFrameWriter(BleWriter writer) {
        super();

        if (writer == null) {
            throw new IllegalArgumentException();
        }

        this.writer = writer;
        this.frameProcessor = new FrameProcessor();
    }

    @Override
    public void setCallback(BleWriter.Callback completionCallback) {
        this.callback = completionCallback;
        // The inner writer gets the same callback, so its write completions reach the caller
        // without going through this class.
        this.writer.setCallback(completionCallback);
    }

    @Override
    public void queueBytesForWrite(byte[] bytes, int tag) {
        if (bytes == null || bytes.length == 0) {
            throw new IllegalArgumentException("bytes cannot be null or of length 0");
        }

        try {
            // If encoding throws, the error is reported with the caller's tag and nothing is
            // queued on the inner writer.
            byte[] framedBytes = this.frameProcessor.encode(bytes);
            this.writer.queueBytesForWrite(framedBytes, tag);

        } catch (FrameFormatException error) {
            if (this.callback != null) {
                this.callback.onWriteCompleted(tag, error);
            }
        }
    }

    @Override
    public void handleCharacteristicWriteComplete(UUID characteristicUuid, int gattStatusCode) {
        // GATT completions must reach the inner writer so it can send its next chunk.
        this.writer.handleCharacteristicWriteComplete(characteristicUuid, gattStatusCode);
    }

    @Override
    public void discardCurrentBytes() {
        this.writer.discardCurrentBytes();
    }
}
