/*
 * Parses the reply to a build information request into a string. On success the payload must be
 * exactly 65 bytes, read as NUL-terminated US-ASCII, and any other length throws
 * PacketFormatException. On an error reply the string is empty. The second constructor wraps a
 * given string and sends an empty payload.
 */
package com.dradelio.libglyph.comm.packet;

import java.io.UnsupportedEncodingException;

public class BuildInformationResponsePacket extends ResponsePacket {

    public static final int TYPE = 11;

    private static final int BUILD_INFO_LENGTH = 65;

    private static final int PAYLOAD_LENGTH = BUILD_INFO_LENGTH;

    private final String buildInfo;

    public BuildInformationResponsePacket(byte[] raw) throws PacketFormatException {
        super(raw, TYPE);

        if (error == ERROR_NONE) {
            if (payload.capacity() != PAYLOAD_LENGTH) {
                throw new PacketFormatException(String.format("version length %d is invalid", payload.capacity()));
            }

            payload.position(0);

            byte[] buildInfoBuf = new byte[BUILD_INFO_LENGTH];
            payload.get(buildInfoBuf, 0, buildInfoBuf.length);

            String tempBuildInfo = "";
            try {
                int i;
                // Stops at the first zero byte. A zero at index 5 yields a 5-character string;
                // with no zero at all, i ends at 65 and every byte is kept.
                for (i=0; i<buildInfoBuf.length; ++i) {
                    if (buildInfoBuf[i] == 0) {
                        break;
                    }
                }
                tempBuildInfo = new String(buildInfoBuf, 0, i, "US-ASCII"); //$NON-NLS-1$
            } catch (UnsupportedEncodingException x) { }

            buildInfo = tempBuildInfo;
        } else {
            buildInfo = "";
        }
    }

    public BuildInformationResponsePacket(int id, int error, String buildInfo) {
        super(TYPE, id, error, new byte[0]);
        this.buildInfo = buildInfo;
    }

    public String getBuildInfo() {
        return buildInfo;
    }

    @Override
    public String toString() {
        return String.format("SystemInformationResponsePacket (id %d)", id);
    }
}
