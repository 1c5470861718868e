/*
 * Parses or builds the reply to a battery level request and holds a percentage clamped to 0..100.
 * The raw constructor reads the level only when the error field is ERROR_NONE; on an error reply
 * the level stays 0.
 */
package com.dradelio.libglyph.comm.packet;

public class BatteryLevelResponsePacket extends ResponsePacket {

    public static final int TYPE = 4;

    private static final int MIN_BATTERY_LEVEL = 0;
    private static final int MAX_BATTERY_LEVEL = 100;

    private static final int PAYLOAD_LENGTH = 1;

    private final int batteryLevel;

    public BatteryLevelResponsePacket(byte[] raw) throws PacketFormatException {
        super(raw, TYPE);

        int tempBatteryLevel = 0;

        if (error == ERROR_NONE) {
            if (payload.capacity() != PAYLOAD_LENGTH) {
                throw new PacketFormatException(String.format("version length %d is invalid", payload.capacity()));
            }

            payload.position(0);
            // Masking with 0xFF reads the byte as unsigned, so 0xC8 becomes 200 rather than -56,
            // and the clamp then lowers it to 100.
            tempBatteryLevel = ((int) payload.get()) & 0xFF;
        }

        batteryLevel = rangeCheckBatteryLevel(tempBatteryLevel);
    }

    public BatteryLevelResponsePacket(int id, int error, int batteryLevel) {
        super(TYPE, id, error, new byte[0]);
        this.batteryLevel = rangeCheckBatteryLevel(batteryLevel);
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    @Override
    public String toString() {
        return String.format("BatteryLevelResponsePacket (id %d)", id);
    }

    /**
     * Clamps instead of rejecting: -5 gives 0, 150 gives 100 and 42 stays 42.
     */
    private int rangeCheckBatteryLevel(int batteryLevel) {
        return Math.min(MAX_BATTERY_LEVEL, Math.max(MIN_BATTERY_LEVEL, batteryLevel));
    }
}
