/*
 * Base class for incoming responses, laid out as a little-endian 16-bit type with bit 0x8000 set,
 * a 16-bit ID, a 16-bit error code, then the payload. The byte-array constructor checks the length
 * and flag, strips the flag from the type, and keeps the payload only when the error is
 * ERROR_NONE. Subclasses call it with their TYPE and then decode fields from the payload buffer.
 */
package com.dradelio.libglyph.comm.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ResponsePacket {
	protected static final int IGNORE_EXPECTED_TYPE = -1;
	/**
	 * 6 bytes holds the type, ID and error fields with an empty payload.
	 */
	protected static final int MIN_SIZE = 6;
	protected static final int MAX_SIZE = 1024;

	/**
	 * The high bit of the type field marks a response; the stored type has it removed, so it can
	 * be compared with request TYPE values.
	 */
	protected static final int RESPONSE_TYPE_FLAG = 0x8000;
	
	/**
	 * Values of the error field; ERROR_NONE is the only one that keeps the payload.
	 */
	public static final int ERROR_NONE = 0;
	public static final int ERROR_UNKNOWN_PACKET_TYPE = 1;
	public static final int ERROR_INVALID_PACKET_LENGTH = 2;
	public static final int ERROR_INVALID_FIELD_LENGTH = 3;
	
	/**
	 * Starts as true and is cleared when the length is outside 6 to 1024 or the flag bit is clear.
	 * Null input throws instead.
	 */
	public static boolean isResponsePacket(byte[] raw) {
		boolean isResponse =  true;
		
		if (raw != null) {
			if (raw.length >= MIN_SIZE && raw.length <= MAX_SIZE) {
				// Rebuilds the little-endian type from bytes 0 and 1; for example, 01 80 gives
				// 0x8001, so the flag is set.
				int testType = raw[0] & 0xFF;
				testType |= (raw[1] << 8);
				
				if ((testType & RESPONSE_TYPE_FLAG) == 0) {
					isResponse = false;
				}
			} else {
				isResponse = false;
			}
		} else {
			throw new IllegalArgumentException("raw bytes are null");
		}

		return isResponse;
	}
	
	protected final int type;
	protected final int id;
	protected final int error;
	protected final ByteBuffer payload;
	
	public ResponsePacket(byte[] raw) throws PacketFormatException {
		this(raw, IGNORE_EXPECTED_TYPE);
	}
	
	/**
	 * In-memory constructor that performs no validation; subclasses pass an empty array when they
	 * have no payload.
	 */
	public ResponsePacket(int type, int id, int error, byte[] payload) {
		this.type = type;
		this.id = id;
		this.error = error;
		this.payload = ByteBuffer.wrap(payload);
		this.payload.order(ByteOrder.LITTLE_ENDIAN);
	}
	
	public ResponsePacket(byte[] raw, int expectedType) throws PacketFormatException {
		if (raw == null) {
			throw new IllegalArgumentException("raw bytes are null");
		}
		if (raw.length < MIN_SIZE || raw.length > MAX_SIZE) {
			throw new PacketFormatException(
					String.format("raw bytes length of %d is out of range", raw.length));
		}
		
		ByteBuffer buffer = ByteBuffer.wrap(raw);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		int rawType = buffer.getShort() & 0xFFFF;
		
		// A packet without the flag is treated as malformed, which keeps requests and
		// notifications from being parsed as responses.
		if ((rawType & RESPONSE_TYPE_FLAG) == 0) {
			throw new PacketFormatException(
					String.format("response flag not set for type %d", rawType));
		}
		
		// Strips the flag, so raw 0x8001 becomes type 1, matching
		// ProtocolVersionResponsePacket.TYPE.
		type = rawType & ~RESPONSE_TYPE_FLAG;
		// A mismatch throws IllegalArgumentException, not PacketFormatException; it signals that
		// the caller chose the wrong subclass.
		if (expectedType != IGNORE_EXPECTED_TYPE && type != expectedType) {
			throw new IllegalArgumentException(
					String.format("expected packet type %d but have %d",
							expectedType, type));
		}
		
		id = buffer.getShort() & 0xFFFF;
		error = buffer.getShort() & 0xFFFF;
		
		// For example, bytes 01 80 05 00 00 00 02 00 give type 1, ID 5, error 0 and a 2-byte
		// payload. A non-zero error discards any trailing bytes.
		if (error == ERROR_NONE) {
			byte[] payloadBuf = new byte[buffer.remaining()];
			buffer.get(payloadBuf, 0, payloadBuf.length);
			payload = ByteBuffer.wrap(payloadBuf);
		} else {
			payload = ByteBuffer.allocate(0);
		}
		// Set on both branches, so subclasses always decode multi-byte payload fields as
		// little-endian.
		payload.order(ByteOrder.LITTLE_ENDIAN);
	}
	
	public int getType() {
		return type;
	}
	
	public int getId() {
		return id;
	}
	
	public int getError() {
		return error;
	}
	
	/**
	 * Returns the backing array directly; writes to it alter the packet.
	 */
	public byte[] getRawPayload() {
		return payload.array();
	}
	
	@Override
	public String toString() {
		return String.format("ResponsePacket type %d (id %d, error %d)",
				type, id, error);
	}
}
