/*
 * Builds a request carrying one chunk of a firmware image and the chunk's byte offset. The
 * constructor rejects null data, negative offsets, offsets not divisible by 4, and chunks longer
 * than 256 bytes or not a multiple of 4 long. The payload is the offset as a 4-byte int followed
 * by the chunk bytes.
 */
package com.dradelio.libglyph.comm.packet;

import java.nio.ByteBuffer;

public class FirmwareUpgradeSegmentRequestPacket extends RequestPacket {

    public static final int TYPE = 6;

    public static final int SEGMENT_OFFSET_LENGTH = 4;

    public static final int SEGMENT_MAX_LENGTH = 256;

    public static final int SEGMENT_DIVISOR = 4;

    private final int segmentOffset;

    private final byte[] segmentBytes;

    public FirmwareUpgradeSegmentRequestPacket(int id, int segmentOffset, byte[] segmentBytes) {
        super(TYPE, id);

        if (segmentBytes == null) {
            throw new IllegalArgumentException("segmentBytes cannot be null");
        }

        // Offset 8 passes, while 6 fails because 6 % 4 is 2; a negative offset fails before the
        // modulo matters.
        if (segmentOffset < 0 || segmentOffset % SEGMENT_DIVISOR != 0) {
            throw new IllegalArgumentException(String.format("segmentOffset must be >= 0 and divisible by %d", SEGMENT_DIVISOR));
        }

        if (segmentBytes.length > SEGMENT_MAX_LENGTH) {
            throw new IllegalArgumentException(String.format("segmentBytes.length must be <= to %d", SEGMENT_MAX_LENGTH));
        }

        if (segmentBytes.length % SEGMENT_DIVISOR != 0) {
            throw new IllegalArgumentException(String.format("segmentBytes.length must be divisible by %d", SEGMENT_DIVISOR));
        }

        this.segmentOffset = segmentOffset;
        // The caller's array is stored, not copied, so changing it later changes what gets written
        // and what getSegmentBytes returns.
        this.segmentBytes = segmentBytes;
    }

    public int getSegmentOffset() {
        return segmentOffset;
    }

    public byte[] getSegmentBytes() {
        return segmentBytes;
    }

    @Override
    protected int getPayloadSize() {
        // A full 256-byte chunk gives 4 + 256 = 260 bytes. An empty chunk passes every check and
        // gives 4.
        return SEGMENT_OFFSET_LENGTH + segmentBytes.length;
    }

    @Override
    protected void putPayloadIntoBuffer(ByteBuffer buffer) {
        buffer.putInt(segmentOffset);
        buffer.put(segmentBytes);
    }

    @Override
    public String toString() {
        return String.format("FirmwareUpgradeSegmentRequestPacket (id %d)", id);
    }
}
