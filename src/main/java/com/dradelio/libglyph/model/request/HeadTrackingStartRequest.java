/*
 * Request holding one int notification frequency alongside the inherited act; the frequency is 0
 * until set and is not validated.
 */
package com.dradelio.libglyph.model.request;

public class HeadTrackingStartRequest extends AbstractGlyphRequest {
    private int notificationFrequency;

    public int getNotificationFrequency() {
        return notificationFrequency;
    }

    public void setNotificationFrequency(int notificationFrequency) {
        this.notificationFrequency = notificationFrequency;
    }
}
