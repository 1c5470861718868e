package com.dradelio.libglyph.comm.model;

import com.dradelio.libglyph.model.request.AbstractGlyphRequest;

/**
 * Carries one segment of the firmware image and its offset within the image; built by the
 * firmware upgrade manager, not by the SDK user.
 */
public class UpgradeFirmwareSegmentRequest extends AbstractGlyphRequest {
    /**
     * Where the first byte of buffer sits within the firmware image.
     */
    private int offset;
    private byte[] buffer;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public void setBuffer(byte[] buffer) {
        // The array is stored as given, so changing it later changes the request.
        this.buffer = buffer;
    }
}
