/*
 * Reply to the firmware upgrade start request, with no payload. The factory maps error 16 to a
 * Failure about flash erase and 17 to LowBattery; other codes use the generic mapping.
 */
package com.dradelio.libglyph.comm.packet;

public class FirmwareUpgradeStartResponsePacket extends ResponsePacket {

    public static final int TYPE = 5;

    public static final int ERROR_FLASH_ERASE_FAILED = 16;
    public static final int ERROR_BATTERY_TOO_LOW = 17;

    public FirmwareUpgradeStartResponsePacket(byte[] raw) throws PacketFormatException {
        super(raw, TYPE);
    }

    public FirmwareUpgradeStartResponsePacket(int id, int error) {
        super(TYPE, id, error, new byte[0]);
    }

    @Override
    public String toString() {
        return String.format("FirmwareUpgradeStartResponsePacket (id %d)", id);
    }
}
