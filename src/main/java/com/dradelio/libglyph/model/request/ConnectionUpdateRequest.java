/*
 * Mutable request holding four signed short connection parameters next to the inherited act value.
 * Each parameter stays 0 until its setter is called, and no ranges are checked.
 */
package com.dradelio.libglyph.model.request;

public class ConnectionUpdateRequest extends AbstractGlyphRequest {

    private short intervalMin;
    private short intervalMax;
    private short slaveLatency;
    private short supervisionTimeout;

    public short getIntervalMin() {
        return intervalMin;
    }

    public void setIntervalMin(short intervalMin) {
        this.intervalMin = intervalMin;
    }

    public short getIntervalMax() {
        return intervalMax;
    }

    public void setIntervalMax(short intervalMax) {
        this.intervalMax = intervalMax;
    }

    public short getSlaveLatency() {
        return slaveLatency;
    }

    public void setSlaveLatency(short slaveLatency) {
        this.slaveLatency = slaveLatency;
    }

    public short getSupervisionTimeout() {
        return supervisionTimeout;
    }

    public void setSupervisionTimeout(short supervisionTimeout) {
        this.supervisionTimeout = supervisionTimeout;
    }

}
