/*
 * Builds a type-4 battery level request that has an empty payload. getPayloadSize returns zero and
 * putPayloadIntoBuffer writes nothing into the buffer.
 */
package com.dradelio.libglyph.comm.packet;

import java.nio.ByteBuffer;

public class BatteryLevelRequestPacket extends RequestPacket {

    public static final int TYPE = 4;

    public BatteryLevelRequestPacket(int id) {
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
        return String.format("BatteryLevelRequestPacket (id %d)", id);
    }
}
