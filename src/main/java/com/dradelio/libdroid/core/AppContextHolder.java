/*
 * Holds one shared Context in a static field. Channel, CoreSettings and D read it, so it must be
 * set before a Channel is created.
 */
package com.dradelio.libdroid.core;

import android.content.Context;

public final class AppContextHolder {

	private static Context appContext;

	public static Context getAppContext() {
		return appContext;
	}

	public static void setAppContext(Context context) {
		appContext = context;
	}

}
