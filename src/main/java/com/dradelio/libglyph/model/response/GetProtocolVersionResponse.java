/*
 * Mutable response holding one int protocol version, which is 0 until set and is not validated.
 */
package com.dradelio.libglyph.model.response;

public class GetProtocolVersionResponse extends AbstractGlyphResponse {
    private int protocolVersion;

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }
}
