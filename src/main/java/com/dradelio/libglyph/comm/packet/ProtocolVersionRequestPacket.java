/*
 * Request for the device's protocol version, consisting of only the 4-byte header.
 */
package com.dradelio.libglyph.comm.packet;

import java.nio.ByteBuffer;

public class ProtocolVersionRequestPacket extends RequestPacket {
	public static final int TYPE = 0x01;

	public ProtocolVersionRequestPacket(int id) {
		super(TYPE, id);
	}

	@Override
	protected int getPayloadSize() {
		// An empty payload makes the encoded packet exactly 4 bytes: the type, then the ID.
		return 0;
	}

	@Override
	protected void putPayloadIntoBuffer(ByteBuffer buffer) {
	}
	
	@Override
	public String toString() {
		return String.format("ProtocolVersionRequestPacket (id %d)", id);
	}
}
