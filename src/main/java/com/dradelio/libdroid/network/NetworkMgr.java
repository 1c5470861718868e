package com.dradelio.libdroid.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dradelio.libdroid.core.AppContextHolder;

/**
 * Network state queries through the application context.
 */
public final class NetworkMgr
{
	// ===========================================================
	// = Methods
	// ===========================================================

	/**
	 * True when the active network is connected; false when there is no active network.
	 */
	public static boolean isUp()
	{
		// Reading the network state needs the ACCESS_NETWORK_STATE permission.
		final ConnectivityManager manager = (ConnectivityManager) AppContextHolder.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = manager.getActiveNetworkInfo();

		// Connected, not merely connecting.
		return info != null && info.isConnected();
	}
}
