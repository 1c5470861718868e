/*
 * Response to a set-name request; it carries only the common type, ID and error header.
 */
package com.dradelio.libglyph.comm.packet;

public class SetNameResponsePacket extends ResponsePacket {
	public static final int TYPE = 0x03;
	
	public SetNameResponsePacket(byte[] raw) throws PacketFormatException {
		super(raw, TYPE);
	}
	
	/**
	 * Builds the packet in memory with an empty payload and no validation.
	 */
	public SetNameResponsePacket(int id, int error) {
		super(TYPE, id, error, new byte[0]);
	}
	
	@Override
	public String toString() {
		return String.format("SetNameResponsePacket (id %d)", id);
	}
}
