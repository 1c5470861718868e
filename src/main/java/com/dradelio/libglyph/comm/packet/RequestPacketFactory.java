/*
 * Builds the wire-level request packet for a high-level request. Implementations may return null
 * for request types they do not handle.
 */
package com.dradelio.libglyph.comm.packet;

import com.dradelio.libglyph.model.request.AbstractGlyphRequest;

public interface RequestPacketFactory {
	public RequestPacket createFromRequest(AbstractGlyphRequest req) throws PacketFormatException;
}
