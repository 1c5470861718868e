/*
 * Builds a type-7 request that finalizes a firmware upgrade. Its payload is empty: the size is
 * zero and nothing is written to the buffer.
 */
package com.dradelio.libglyph.comm.packet;

import java.nio.ByteBuffer;

public class FirmwareUpgradeFinalizeRequestPacket extends RequestPacket {

    public static final int TYPE = 7;

    public FirmwareUpgradeFinalizeRequestPacket(int id) {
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
        return String.format("FirmwareUpgradeFinalizeRequestPacket (id %d)", id);
    }
}
