/*
 * Maps a parsed response packet back to the high-level response model, the reverse of what
 * RequestPacketFactory does for requests.
 */
package com.dradelio.libglyph.comm.packet;

import com.dradelio.libglyph.model.response.AbstractGlyphResponse;

public interface GlyphResponseFactory {
	public AbstractGlyphResponse createResponseFromPacket(ResponsePacket packet);
}
