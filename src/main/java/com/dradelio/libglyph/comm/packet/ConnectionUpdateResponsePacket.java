/*
 * Reply to a connection update request with no fields of its own. Only the id and error taken by
 * the base class matter to the factory.
 */
package com.dradelio.libglyph.comm.packet;

public class ConnectionUpdateResponsePacket extends ResponsePacket {

    public static final int TYPE = 12;

    public ConnectionUpdateResponsePacket(byte[] raw) throws PacketFormatException {
        super(raw, TYPE);
    }

    public ConnectionUpdateResponsePacket(int id, int error) {
        super(TYPE, id, error, new byte[0]);
    }

    @Override
    public String toString() {
        return String.format("ConnectionUpdateResponsePacket (id %d)", id);
    }
}
