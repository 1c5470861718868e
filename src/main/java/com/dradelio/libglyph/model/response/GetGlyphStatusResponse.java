/*
 * Mutable status response with a battery percentage and an HDMI flag. These default to 0 and
 * false, and the percentage is stored without a range check.
 */
package com.dradelio.libglyph.model.response;

public class GetGlyphStatusResponse extends AbstractGlyphResponse {
    private int batteryPercentage;
    private boolean hdmiConnected;

    public int getBatteryPercentage() {
        return batteryPercentage;
    }

    public void setBatteryPercentage(int batteryPercentage) {
        this.batteryPercentage = batteryPercentage;
    }

    public boolean isHdmiConnected() {
        return hdmiConnected;
    }

    public void setHdmiConnected(boolean hdmiConnected) {
        this.hdmiConnected = hdmiConnected;
    }
}
