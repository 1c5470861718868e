/*
 * Builds a connection update request carrying four 16-bit parameters: minimum interval, maximum
 * interval, slave latency and supervision timeout. They are stored as given, with no range checks,
 * and written as four shorts in constructor order.
 */
package com.dradelio.libglyph.comm.packet;

import java.nio.ByteBuffer;

public class ConnectionUpdateRequestPacket extends RequestPacket {

    public static final int TYPE = 12;

    /**
     * Short.SIZE / Byte.SIZE is 16 / 8 = 2 bytes per field, so PAYLOAD_LENGTH is 2 * 4 = 8.
     */
    public static final int FIELD_LENGTH = Short.SIZE / Byte.SIZE;

    public static final int PAYLOAD_LENGTH = FIELD_LENGTH * 4;

    private final short intervalMin;
    private final short intervalMax;
    private final short slaveLatency;
    private final short supervisionTimeout;

    public ConnectionUpdateRequestPacket(int id, short intervalMin, short intervalMax, short slaveLatency, short supervisionTimeout) {
        super(TYPE, id);
        this.intervalMin = intervalMin;
        this.intervalMax = intervalMax;
        this.slaveLatency = slaveLatency;
        this.supervisionTimeout = supervisionTimeout;
    }

    @Override
    protected int getPayloadSize() {
        return PAYLOAD_LENGTH;
    }

    @Override
    protected void putPayloadIntoBuffer(ByteBuffer buffer) {
        // The order of these puts fixes the wire layout. Endianness follows whatever byte order
        // the buffer was given where it was created.
        buffer.putShort(intervalMin);
        buffer.putShort(intervalMax);
        buffer.putShort(slaveLatency);
        buffer.putShort(supervisionTimeout);
    }

    /**
     * The getters widen to int with sign extension, so a stored short of -1 comes back as -1, not
     * 65535.
     */
    public int getIntervalMin() {
        return intervalMin;
    }

    public int getIntervalMax() {
        return intervalMax;
    }

    public int getSlaveLatency() {
        return slaveLatency;
    }

    public int getSupervisionTimeout() {
        return supervisionTimeout;
    }

    @Override
    public String toString() {
        return String.format("ConnectionUpdateRequest (id %d)", id);
    }
}
