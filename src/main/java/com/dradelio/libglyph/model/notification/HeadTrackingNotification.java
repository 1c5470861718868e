package com.dradelio.libglyph.model.notification;

/**
 * One head tracking sample: the time since tracking started and the four quaternion values.
 * The time is an unsigned 32-bit value, hence a long.
 */
public class HeadTrackingNotification extends AbstractGlyphNotification {
    /**
     * At most 4294967295, which an int would show as -1.
     */
    private long timeSinceStart;
    /**
     * The four values are kept exactly as set; nothing here scales or normalises them.
     */
    private int e0;
    private int e1;
    private int e2;
    private int e3;

    public long getTimeSinceStart() {
        return timeSinceStart;
    }

    public void setTimeSinceStart(long timeSinceStart) {
        this.timeSinceStart = timeSinceStart;
    }

    public int getE0() {
        return e0;
    }

    public void setE0(int e0) {
        this.e0 = e0;
    }

    public int getE1() {
        return e1;
    }

    public void setE1(int e1) {
        this.e1 = e1;
    }

    public int getE2() {
        return e2;
    }

    public void setE2(int e2) {
        this.e2 = e2;
    }

    public int getE3() {
        return e3;
    }

    public void setE3(int e3) {
        this.e3 = e3;
    }
}
