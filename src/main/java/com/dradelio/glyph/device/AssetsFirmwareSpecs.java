/*
 * Describes firmware images bundled in the app's "firmwares/" assets folder, each constant holding
 * a file name, a parsed version and a hash. Default copies another constant's fields, so it
 * reports the same image. Each size or stream request opens a fresh AssetFileDescriptor through
 * the application context. Failures are logged and turned into 0 or null rather than thrown.
 */
package com.dradelio.glyph.device;

import android.content.res.AssetFileDescriptor;
import android.util.Log;

import com.dradelio.libdroid.core.AppContextHolder;
import com.dradelio.libglyph.model.Version;

import java.io.InputStream;

public enum AssetsFirmwareSpecs implements FirmwareSpecs {
	
	// Here you should add *ALL* the firmware files included in our APK (assets/firmwares/)
	DUFFMAN1("product_ota-duffman-1-g0c06905.bin", "1.16", "g0c06905"),
	
	// The firmware used when no specific one is requested
	Default(DUFFMAN1);
	
	//
	// ----------------------------------------------------------------------------------------------------------------
	//
	
	private static final String TAG = AssetsFirmwareSpecs.class.getSimpleName();
	
	/**
	 * Prefixed to each constant's name, e.g. "firmwares/product_ota-duffman-1-g0c06905.bin".
	 */
	private static final String ASSETS_PATH = "firmwares/";
	
	private final String name;
	private final Version version;
	private final String hash;
	
	AssetsFirmwareSpecs(final String name, final String version, final String hash) {
		
		this.name = name;
		this.version = Version.parse(version);
		this.hash = hash;
		
	}
	
	/**
	 * Enum constants are initialized in declaration order, so a template passed here must be
	 * declared above the constant that copies it.
	 */
	AssetsFirmwareSpecs(final AssetsFirmwareSpecs template) {
		
		this.name = template.name;
		this.version = template.version;
		this.hash = template.hash;
		
	}

	@Override
	public String getName() {
		
		return this.name;
		
	}
	
	@Override
	public Version getVersion() {
		
		return this.version;
		
	}
	
	@Override
	public String getHash() {
		
		return this.hash;
		
	}
	
	@Override
	public int getSize() {
		
		final AssetFileDescriptor assetFd = getAssetFileDescriptor();
		
		// A missing or unopenable asset reports size 0, which FirmwareUpdateController.start
		// treats as empty and refuses.
		if (assetFd == null) {
			return 0;
		}
		
		final int size = (int) assetFd.getLength();
		
		// The descriptor is opened only for its length, so it is closed at once.
		try {
			assetFd.close();
		} catch (Exception ex) {
			Log.d(TAG, String.format("Error closing asset: %s\n", getName()), ex);
		}
		
		return size;
		
	}

	@Override
	public InputStream open() {
		
		final AssetFileDescriptor assetFd = getAssetFileDescriptor();
		
		if (assetFd != null) {
			
			try {
				// Closing the returned stream also closes its descriptor, so the caller owns both.
				return assetFd.createInputStream();
			} catch (Exception ex) {
				Log.d(TAG, String.format("Error opening input stream to asset: %s\n", getName()), ex);
			}
			
		}
		
		return null;
		
	}
	
	private AssetFileDescriptor getAssetFileDescriptor() {
		
		final String fileName = ASSETS_PATH + name;

		AssetFileDescriptor result = null;

		try {
			// openFd works only for assets stored uncompressed in the APK; any failure is logged
			// and yields null.
			result = AppContextHolder.getAppContext().getResources().getAssets().openFd(fileName);
		} catch(Exception ex) {
			Log.d(TAG, String.format("Error opening asset: %s\n", fileName), ex);
		}
		
		return result;
		
	}

}
