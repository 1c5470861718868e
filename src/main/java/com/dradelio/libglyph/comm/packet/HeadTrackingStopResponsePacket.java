/*
 * Response to a head-tracking stop request; it carries only the common type, ID and error header.
 */
package com.dradelio.libglyph.comm.packet;

public class HeadTrackingStopResponsePacket extends ResponsePacket {
	public static final int TYPE = 0x09;
	
	public HeadTrackingStopResponsePacket(byte[] raw) throws PacketFormatException {
		super(raw, TYPE);
	}
	
	/**
	 * In-memory form with an empty payload; nothing is parsed or checked.
	 */
	public HeadTrackingStopResponsePacket(int id, int error) {
		super(TYPE, id, error, new byte[0]);
	}
	
	@Override
	public String toString() {
		return String.format("HeadTrackingStopResponsePacket type %d (id %d, error %d)",
				type, id, error);
	}
}
