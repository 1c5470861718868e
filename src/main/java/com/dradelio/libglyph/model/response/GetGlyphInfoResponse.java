/*
 * Mutable response holding firmware and hardware versions and a serial number. Hardware and serial
 * are stored as given, while the firmware setter replaces certain raw major/minor pairs with fixed
 * versions before storing them.
 */
package com.dradelio.libglyph.model.response;

import com.dradelio.libglyph.model.Version;

public class GetGlyphInfoResponse extends AbstractGlyphResponse {
    private Version firmwareVersion;
    private Version hardwareVersion;
    private String serialNumber;

    public Version getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(Version firmwareVersion) {
        // A null argument throws NullPointerException, since getMajor runs before any check. Only
        // major and minor are matched, so a mapped input loses its patch and description: raw (1,
        // 12, 5) is stored as 1.12 with patch 0.
        if (firmwareVersion.getMajor() == 18632 && firmwareVersion.getMinor() == 34525) {
            // 48C8h = 18632, 86DDh = 34525
            // this is 1.0
            this.firmwareVersion = new Version(1, 0, "");
        } else if (firmwareVersion.getMajor() == 39322 && firmwareVersion.getMinor() == 39321) {
            // 999Ah = 39322, 9999h = 39321
            // this is 1.10
            this.firmwareVersion = new Version(1, 10, "");
        } else if (firmwareVersion.getMajor() == 11825 && firmwareVersion.getMinor() == 12593) {
            // 2E31h = 11825, 3131h = 12593
            // this is 1.11
            this.firmwareVersion = new Version(1, 11, "");
        } else if (firmwareVersion.getMajor() == 1 && firmwareVersion.getMinor() == 12) {
            // 0001h = 1, 000Ch = 12
            // this is 1.12
            this.firmwareVersion = new Version(1, 12, "");
        } else if (firmwareVersion.getMajor() == 1 && firmwareVersion.getMinor() == 13) {
            // 0001h = 1, 000Dh = 13
            // this is 1.13
            this.firmwareVersion = new Version(1, 13, "");
        } else {
            // An unmatched version is kept as the same object, with its patch and description
            // intact.
            this.firmwareVersion = firmwareVersion;
        }
    }

    public Version getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(Version hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
