/*
 * Request that stops head tracking; it consists of the 4-byte header only.
 */
package com.dradelio.libglyph.comm.packet;

import java.nio.ByteBuffer;

public class HeadTrackingStopRequestPacket extends RequestPacket {
	public static final int TYPE = 0x09;

	public HeadTrackingStopRequestPacket(int id) {
		super(TYPE, id);
	}

	@Override
	protected int getPayloadSize() {
		// No payload, so getAsByteBuffer produces just the type and ID, 4 bytes in total.
		return 0;
	}

	@Override
	protected void putPayloadIntoBuffer(ByteBuffer buffer) {
	}
	
	@Override
	public String toString() {
		return String.format("HeadTrackingStopRequestPacket type %d (id %d)",
				type, id);
	}
}
