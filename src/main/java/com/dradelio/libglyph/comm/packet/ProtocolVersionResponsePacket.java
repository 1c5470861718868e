/*
 * Response holding the device's protocol version as an unsigned 16-bit little-endian value. The
 * value is decoded only when the error code is ERROR_NONE.
 */
package com.dradelio.libglyph.comm.packet;

import java.nio.Buffer;

public class ProtocolVersionResponsePacket extends ResponsePacket {
	public static final int TYPE = 0x01;
	
	private static final int PAYLOAD_LENGTH = 2;
	
	private final int version;
	
	public ProtocolVersionResponsePacket(byte[] raw) throws PacketFormatException {
		super(raw, TYPE);
		
		// On error, ResponsePacket stores an empty payload, so the version defaults to 0 instead
		// of being read.
		if (error == ERROR_NONE) {
			// A successful response must carry exactly 2 payload bytes; any other length is
			// rejected.
			if (payload.capacity() != PAYLOAD_LENGTH) {
				throw new PacketFormatException(
						String.format("version length %d is invalid", payload.capacity()));
			}
			
			((Buffer) payload).position(0);
			// Reads unsigned little-endian, so payload bytes 02 00 give version 2 and FF FF gives
			// 65535.
			version = payload.getShort() & 0xFFFF;
		} else {
			version = 0;
		}
	}
	
	/**
	 * The version is held only in the field; the payload stays empty, so getRawPayload returns no
	 * bytes.
	 */
	public ProtocolVersionResponsePacket(int id, int error, int version) {
		super(TYPE, id, error, new byte[0]);
		this.version = version;
	}
	
	public int getVersion() {
		return version;
	}
	
	@Override
	public String toString() {
		return String.format("ProtocolVersionResponsePacket (id %d)", id);
	}
}
