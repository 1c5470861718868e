package com.dradelio.glyph.model;

import android.bluetooth.BluetoothDevice;

/**
 * A glyph found by a scan, or the mocked glyph, which has no Bluetooth device. Glyphs are equal
 * and ordered by their MAC address (one fixed key for the mocked glyph), not by their name, which
 * a rename changes while the glyph sits in a set.
 */
public class Glyph implements Comparable<Glyph> {

    /**
     * Every mocked glyph gets this same key, so all of them are equal and count as one in a set.
     */
    private static final String MOCKED_KEY = "";

    private final BluetoothDevice device;
    private String name;
    private short rssi;

    public Glyph(BluetoothDevice device) {
        this.device = device;
        // The name is read once; setName changes only this copy, not the device.
        this.name = device.getName();
    }

    public Glyph(String name) {
        this.device = null;
        this.name = name;
    }

    /**
     * Null for the mocked glyph.
     */
    public BluetoothDevice getDevice() {
        return device;
    }

    public String getAddress() {
        // Null for the mocked glyph.
        return device != null ? device.getAddress() : null;
    }

    public boolean isMocked() {
        return device == null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRssi(short rssi) {
        this.rssi = rssi;
    }

    private String getKey() {
        return device != null ? device.getAddress() : MOCKED_KEY;
    }

    @Override
    public int compareTo(Glyph rhs) {
        // Agrees with equals and hashCode, so sorted sets and hash sets treat the same glyphs as
        // duplicates.
        return getKey().compareTo(rhs.getKey());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Glyph && getKey().equals(((Glyph) o).getKey());
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }
}
