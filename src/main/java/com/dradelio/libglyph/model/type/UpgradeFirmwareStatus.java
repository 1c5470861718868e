/*
 * Defines five constants naming the states an upgrade status can take.
 */
package com.dradelio.libglyph.model.type;

public enum UpgradeFirmwareStatus {
	Ongoing,
	Failed,
	Completed,
	TimedOut,
	Canceled,
}
