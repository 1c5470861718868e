/*
 * Checked exception raised when bytes or arguments cannot form a valid packet.
 */
package com.dradelio.libglyph.comm.packet;

public class PacketFormatException extends Exception {
	public PacketFormatException(String msg) {
		super(msg);
	}
}
