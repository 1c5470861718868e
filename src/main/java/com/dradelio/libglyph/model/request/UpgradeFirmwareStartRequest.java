package com.dradelio.libglyph.model.request;

import java.io.InputStream;

/**
 * Starts a firmware upgrade with the stream holding the firmware image and its size in bytes.
 */
public class UpgradeFirmwareStartRequest extends AbstractGlyphRequest {
    private InputStream inputStream;
    /**
     * Size of the image in bytes. Nothing here checks it against what the stream actually holds.
     */
    private int size;

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
