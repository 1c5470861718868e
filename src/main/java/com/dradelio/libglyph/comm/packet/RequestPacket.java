/*
 * Base class for outgoing packets. It owns the type and ID and serializes them as a 4-byte
 * little-endian header. Subclasses report their payload size and write their payload.
 * getAsByteBuffer calls getPayloadSize first to size the buffer and then putPayloadIntoBuffer, so
 * the two must agree.
 */
package com.dradelio.libglyph.comm.packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class RequestPacket {
	public static final int MIN_ID = 1;
	/**
	 * IDs must fit in 16 bits; 0 is excluded because NotificationPacket uses ID 0.
	 */
	public static final int MAX_ID = 65535;
	
	/**
	 * 1020 plus the 4-byte header gives 1024, the same maximum packet size that the response and
	 * notification parsers accept.
	 */
	protected static final int MAX_PAYLOAD_SIZE = 1020;
	protected static final int MIN_SIZE = 4;
	
	protected final int type;
	protected final int id;
	
	/**
	 * Only the ID is range-checked; the type is stored as given and truncated to 16 bits when
	 * serialized.
	 */
	public RequestPacket(int type, int id) {
		if (id < MIN_ID || id > MAX_ID) {
			throw new IllegalArgumentException("packet ID is not valid");
		}
		this.type = type;
		this.id = id;
	}
	
	protected abstract int getPayloadSize();
	protected abstract void putPayloadIntoBuffer(ByteBuffer buffer);
	
	/**
	 * A payload larger than 1020 bytes throws IllegalStateException. A subclass that writes more
	 * than getPayloadSize reported causes a BufferOverflowException from ByteBuffer.
	 */
	public ByteBuffer getAsByteBuffer() {
		int payloadSize = getPayloadSize();
		
		if (payloadSize > MAX_PAYLOAD_SIZE) {
			throw new IllegalStateException("payload is too large");
		}
		
		// For example, a 25-byte SetNameRequestPacket payload gives a 29-byte buffer.
		ByteBuffer buffer = ByteBuffer.allocate(MIN_SIZE + payloadSize);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.putShort((short) (type & 0xFFFF));
		buffer.putShort((short) (id & 0xFFFF));
		// Runs after the header is written, so the payload always starts at offset 4.
		putPayloadIntoBuffer(buffer);
		((Buffer) buffer).position(0);	//rewind cursor to the beginning
		
		// The position is reset to 0, so the caller reads the whole packet from the header onward.
		return buffer;
	}
	
	public int getType() {
		return type;
	}
	
	public int getId() {
		return id;
	}
	
	@Override
	public String toString() {
		return String.format("RequestPacket type %d (id %d)",
				type, id);
	}
}
