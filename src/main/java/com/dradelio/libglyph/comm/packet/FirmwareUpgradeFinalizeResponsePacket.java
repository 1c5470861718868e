/*
 * Reply to the firmware finalize request, with no payload. The response factory turns its specific
 * error codes 16 to 18 into Failure responses with messages; other codes go through the generic
 * error mapping.
 */
package com.dradelio.libglyph.comm.packet;

public class FirmwareUpgradeFinalizeResponsePacket extends ResponsePacket {

    public static final int TYPE = 7;

    public static final int ERROR_NO_UPGRADE_IN_PROGRESS = 16;
    public static final int ERROR_IMAGE_INVALID = 17;
    public static final int ERROR_UNSPECIFIED_FAILURE = 18;

    public FirmwareUpgradeFinalizeResponsePacket(byte[] raw) throws PacketFormatException {
        super(raw, TYPE);
    }

    public FirmwareUpgradeFinalizeResponsePacket(int id, int error) {
        super(TYPE, id, error, new byte[0]);
    }

    @Override
    public String toString() {
        return String.format("FirmwareUpgradeFinalizeResponsePacket (id %d)", id);
    }
}
