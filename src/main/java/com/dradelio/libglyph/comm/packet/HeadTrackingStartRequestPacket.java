/*
 * Request that starts head tracking, with a one-byte notification frequency payload that is
 * clamped into 1 to 255 when the packet is built.
 */
package com.dradelio.libglyph.comm.packet;

import java.nio.ByteBuffer;

public class HeadTrackingStartRequestPacket extends RequestPacket {
	public static final int TYPE = 0x08;
	
	public static final int MIN_FREQUENCY = 1;
	public static final int MAX_FREQUENCY = 0xFF;
	
	private final int frequency;
	
	public HeadTrackingStartRequestPacket(int id, int frequency) {
		super(TYPE, id);
		// Clamps the frequency instead of rejecting it, so 0 becomes 1 and 300 becomes 255. That
		// guarantees the value fits the single payload byte.
		this.frequency = Math.min(Math.max(frequency, MIN_FREQUENCY), MAX_FREQUENCY);
	}

	@Override
	protected int getPayloadSize() {
		// One byte; RequestPacket adds the 4-byte header, giving a 5-byte packet.
		return 1;
	}

	@Override
	protected void putPayloadIntoBuffer(ByteBuffer buffer) {
		buffer.put((byte) (frequency & 0xFF));
	}
	
	public int getFrequency() {
		return frequency;
	}
	
	@Override
	public String toString() {
		return String.format("HeadTrackingStartRequestPacket type %d (id %d)",
				type, id);
	}
}
