/*
 * Response to a head-tracking start request; it carries no fields beyond the common type, ID and
 * error header.
 */
package com.dradelio.libglyph.comm.packet;

public class HeadTrackingStartResponsePacket extends ResponsePacket {
	public static final int TYPE = 0x08;
	
	public HeadTrackingStartResponsePacket(byte[] raw) throws PacketFormatException {
		super(raw, TYPE);
	}
	
	/**
	 * Builds the packet in memory with an empty payload, with no raw bytes and no validation.
	 */
	public HeadTrackingStartResponsePacket(int id, int error) {
		super(TYPE, id, error, new byte[0]);
	}
	
	@Override
	public String toString() {
		return String.format("HeadTrackingStartResponsePacket type %d (id %d, error %d)",
				type, id, error);
	}
}
