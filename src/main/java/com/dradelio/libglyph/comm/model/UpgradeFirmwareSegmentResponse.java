/*
 * Holds the outcome of sending one firmware segment. It adds an upgrade-state enum to the shared
 * response fields, and the packet factory sets that state from the device's error code.
 */
package com.dradelio.libglyph.comm.model;

import com.dradelio.libglyph.model.response.AbstractGlyphResponse;

public class UpgradeFirmwareSegmentResponse extends AbstractGlyphResponse {

    public enum UpgradeStatus {
        NORMAL,
        UPGRADE_NOT_STARTED,
        BUSY,
        GENERAL_ERROR,
    }

    private UpgradeStatus upgradeStatus;

    public UpgradeStatus getUpgradeStatus() {
        return upgradeStatus;
    }

    public void setUpgradeStatus(UpgradeStatus upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }
}
