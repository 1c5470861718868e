package com.dradelio.glyph.device;

import com.dradelio.libglyph.model.Version;

import java.io.InputStream;

/**
 * FirmwareSpecs represents a firmware version available for download to the Glyph
 */
public interface FirmwareSpecs {
	
	/**
	 * Obtain the name of this firmware.
	 */
	String getName();
	
	/**
	 * Obtain the present version of this firmware.
	 */
	Version getVersion();
	
	/**
	 * Obtain the binary file's hash, if applicable.
	 */
	String getHash();
	
	/**
	 * Obtain the binary file's size.
	 */
	int getSize();
	
	/**
	 * Open the firmware file for reading.
	 */
	InputStream open();
	
}
