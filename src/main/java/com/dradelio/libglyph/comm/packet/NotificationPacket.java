/*
 * Parses unsolicited notification packets from raw bytes. These share the request layout of a
 * little-endian 16-bit type and ID, but the ID is always 0. isNotificationPacket is a cheap
 * pre-check on length and ID. The byte-array constructors validate the same things, can enforce an
 * expected type, and copy the remaining bytes into a little-endian payload buffer.
 */
package com.dradelio.libglyph.comm.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NotificationPacket {

	/**
	 * ID 0 marks a notification; RequestPacket only allows IDs from 1 upward, so request IDs never
	 * collide with it.
	 */
	protected static final int EXPECTED_ID = 0;
	protected static final int IGNORE_EXPECTED_TYPE = -1;
	protected static final int MAX_SIZE = 1024;
	/**
	 * 4 bytes is the header alone: 2 for the type and 2 for the ID. This leaves up to 1020 bytes
	 * of payload.
	 */
	protected static final int MIN_SIZE = 4;
	protected static final ByteOrder BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;
	
	/**
	 * Returns false for a length out of range or a non-zero ID, but throws
	 * IllegalArgumentException on null rather than returning false.
	 */
	public static boolean isNotificationPacket(byte[] raw) {
		boolean isNotification = false;
		if (raw != null) {
			if (raw.length >= MIN_SIZE && raw.length <= MAX_SIZE) {
				// Rebuilds the little-endian ID from bytes 2 and 3; for example, 00 00 gives 0 and
				// is accepted.
				int testId = raw[2] & 0xFF;
				testId |= (raw[3] << 8);
				
				if (testId == EXPECTED_ID) {
					isNotification = true;
				}
			}
		} else {
			throw new IllegalArgumentException("raw bytes are null");
		}
		
		return isNotification;
	}
	
	protected final int type;
	protected final ByteBuffer payloadBuffer;
	
	public NotificationPacket(byte[] raw) throws PacketFormatException {
		this(raw, IGNORE_EXPECTED_TYPE);
	}
	
	public NotificationPacket(byte[] raw, int expectedType) throws PacketFormatException {
		if (raw == null) {
			throw new IllegalArgumentException("raw bytes are null");
		}
		
		if (raw.length < MIN_SIZE || raw.length > MAX_SIZE) {
			throw new PacketFormatException(
					String.format("raw bytes length of %d is out of range", raw.length));
		}
		
		ByteBuffer buffer = ByteBuffer.wrap(raw);
		buffer.order(BYTE_ORDER);
		// The type is not masked or flagged, unlike in ResponsePacket; the raw 16-bit value is
		// kept, so 0x0101 reads as 257.
		type = buffer.getShort() & 0xFFFF;
		// A type mismatch throws IllegalArgumentException, not PacketFormatException, so callers
		// must catch the two separately.
		if (expectedType != IGNORE_EXPECTED_TYPE && type != expectedType) {
			throw new IllegalArgumentException(
					String.format("expected packet type %d but have %d",
							expectedType, type));
		}
		
		int id = buffer.getShort() & 0xFFFF;
		if (id != EXPECTED_ID) {
			throw new PacketFormatException("Invalid ID for a notification packet");
		}
		
		// Copies everything after the 4-byte header into its own array, so the payload buffer
		// starts at position 0 and its capacity equals the payload length.
		byte[] payload = new byte[buffer.remaining()];
		buffer.get(payload, 0, payload.length);
		payloadBuffer = ByteBuffer.wrap(payload);
		payloadBuffer.order(BYTE_ORDER);
	}
	
	/**
	 * Builds the packet in memory without any length, type or ID checks.
	 */
	public NotificationPacket(int type, byte[] payload) {
		this.type = type;
		payloadBuffer = ByteBuffer.wrap(payload);
		payloadBuffer.order(BYTE_ORDER);
	}
	
	public int getType() {
		return type;
	}
	
	/**
	 * Returns the buffer's backing array itself, so writes to it change this packet's payload.
	 */
	public byte[] getRawPayload() {
		return payloadBuffer.array();
	}
	
	@Override
	public String toString() {
		return String.format("NotificationPacket type %d", type);
	}
}
