/*
 * Request for the device's system information, consisting of only the 4-byte header.
 */
package com.dradelio.libglyph.comm.packet;

import java.nio.ByteBuffer;

public class SystemInformationRequestPacket extends RequestPacket {
	public static final int TYPE = 0x02;

	public SystemInformationRequestPacket(int id) {
		super(TYPE, id);
	}

	@Override
	protected int getPayloadSize() {
		// No payload, so the serialized packet is just the 2-byte type followed by the 2-byte ID.
		return 0;
	}

	@Override
	protected void putPayloadIntoBuffer(ByteBuffer buffer) {
	}
	
	@Override
	public String toString() {
		return String.format("SystemInformationRequestPacket (id %d)", id);
	}
}
