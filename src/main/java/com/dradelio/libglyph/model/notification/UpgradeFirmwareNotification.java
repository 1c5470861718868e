package com.dradelio.libglyph.model.notification;

import com.dradelio.libglyph.model.type.UpgradeFirmwareStatus;

/**
 * Progress of a firmware upgrade: its status and the number of bytes the glyph has confirmed so
 * far.
 */
public class UpgradeFirmwareNotification extends AbstractGlyphNotification {
    private UpgradeFirmwareStatus status;
    /**
     * Can be read against the size given in UpgradeFirmwareStartRequest: 512 of 2048 bytes is 25
     * %.
     */
    private int bytes;

    public UpgradeFirmwareStatus getStatus() {
        return status;
    }

    public void setStatus(UpgradeFirmwareStatus status) {
        this.status = status;
    }

    public int getBytes() {
        return bytes;
    }

    public void setBytes(int bytes) {
        this.bytes = bytes;
    }
}
