/*
 * Presents a firmware image file on disk as a FirmwareSpecs. The version defaults to "0.0" when
 * none is given, the hash is always empty, and the size is the file's length. open returns a new
 * FileInputStream, or null after logging when the file cannot be opened.
 */
package com.dradelio.glyph.device;

import android.util.Log;

import com.dradelio.libglyph.model.Version;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileFirmwareSpecs implements FirmwareSpecs {
	
	private static final String TAG = FileFirmwareSpecs.class.getSimpleName();
	
	private final File file;
	private Version version;
	
	public FileFirmwareSpecs(final File file) {
		
		this(file, Version.parse("0.0"));
		
	}
	
	public FileFirmwareSpecs(final File file, Version version) {
		
		this.file = file;
		this.version = version;
		
	}
	
	@Override
	public String getName() {
		
		return file.getName();
		
	}
	
	@Override
	public Version getVersion() {
		
		return this.version;
		
	}
	
	@Override
	public String getHash() {
		
		return "";
		
	}
	
	@Override
	public int getSize() {
		
		return (int) file.length();
		
	}
	
	@Override
	public InputStream open() {
		
		FileInputStream is = null;
		
		try {
			is = new FileInputStream(file.getPath());
		} catch (Exception ex) {
			Log.d(TAG, String.format("Error while opening file: %s\n", file.getPath()), ex);
		}
		
		return is;
		
	}
	
}
