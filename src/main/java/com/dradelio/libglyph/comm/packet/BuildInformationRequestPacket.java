/*
 * Builds a type-11 build information request with no payload. getPayloadSize returns zero and
 * nothing is put into the buffer.
 */
package com.dradelio.libglyph.comm.packet;

import java.nio.ByteBuffer;

public class BuildInformationRequestPacket extends RequestPacket {

    public static final int TYPE = 11;

    public BuildInformationRequestPacket(int id) {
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
        return String.format("BuildInformationRequestPacket (id %d)", id);
    }
}
