/*
 * Enum singleton for library-wide settings, holding a debug flag that D checks. It also formats
 * the app version from the PackageManager.
 */
package com.dradelio.libdroid.core;

import android.content.Context;
import android.content.pm.PackageManager;

public enum CoreSettings {

	INSTANCE;

	private boolean debug;

	/**
	 * Static shortcut so callers need not go through INSTANCE.
	 */
	public static boolean debug() {
		return INSTANCE.debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * Builds "versionName.versionCode". For example, name "1.2" and code 7 give "1.2.7". Any
	 * failure, including a Context that was never set, returns "0.0.0".
	 */
	public static String getVersion() {
		String version = "0.0.0";

		try {
			Context context = AppContextHolder.getAppContext();
			PackageManager pkgManager = context.getPackageManager();
			String versionName = pkgManager.getPackageInfo(
					context.getPackageName(), 0).versionName;
			int versionCode = pkgManager.getPackageInfo(context.getPackageName(), 0).versionCode;
			version = String.format("%s.%d", versionName, versionCode);
		} catch (Exception ex) {
			// ignore
		}

		return version;
	}
}
