/*
 * Parses raw received bytes into a response packet; implementations may return null when the bytes
 * are not a recognized response.
 */
package com.dradelio.libglyph.comm.packet;

public interface ResponsePacketFactory {
	public ResponsePacket createResponsePacket(byte[] packetBytes) throws PacketFormatException;
}
