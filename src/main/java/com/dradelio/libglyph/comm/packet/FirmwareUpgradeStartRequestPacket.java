/*
 * Builds a type-5 request that begins a firmware upgrade. It has no payload: the size is zero and
 * nothing is written.
 */
package com.dradelio.libglyph.comm.packet;

import java.nio.ByteBuffer;

public class FirmwareUpgradeStartRequestPacket extends RequestPacket {

    public static final int TYPE = 5;

    public FirmwareUpgradeStartRequestPacket(int id) {
        super(TYPE, id);
    }

    @Override
    protected int getPayloadSize() {
        return 0;
    }

    @Override
    protected void putPayloadIntoBuffer(ByteBuffer buffer) {
    }

    @Override
    public String toString() {
        return String.format("FirmwareUpgradeStartRequestPacket (id %d)", id);
    }
}
