package com.dradelio.libglyph.model.response;

/**
 * Holds the battery level as a percentage; it defaults to 0.
 */
public class GetBatteryResponse extends AbstractGlyphResponse {
    /**
     * Not range-checked; whatever setPercentage receives is returned.
     */
    private int percentage;

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }
}
