/*
 * Reply to a firmware segment request, with no payload. Error 16 means the upgrade was not started
 * and 17 that the device is busy; the factory maps these to upgrade states with Failure status.
 */
package com.dradelio.libglyph.comm.packet;

public class FirmwareUpgradeSegmentResponsePacket extends ResponsePacket {

    public static final int TYPE = 6;

    public static final int ERROR_FIRMWARE_UPGRADE_NOT_STARTED = 16;
    public static final int ERROR_BUSY = 17;

    public FirmwareUpgradeSegmentResponsePacket(byte[] raw) throws PacketFormatException {
        super(raw, TYPE);
    }

    public FirmwareUpgradeSegmentResponsePacket(int id, int error) {
        super(TYPE, id, error, new byte[0]);
    }

    @Override
    public String toString() {
        return String.format("FirmwareUpgradeSegmentResponsePacket (id %d)", id);
    }
}
