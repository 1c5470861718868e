/*
 * Builds a request URL by joining the API host string, the API version string and the service path
 * with no separator. Any slashes must therefore already be inside the two resource strings.
 */
package com.dradelio.glyph.serverfacade;

import com.dradelio.glyph.R;
import com.dradelio.libdroid.core.AppContextHolder;
import com.dradelio.libdroid.network.NetworkRequest;
import com.dradelio.libdroid.network.Request;

public class RequestFactory
{
	public static Request createRequest(String serviceUrl)
	{
		String host = AppContextHolder.getAppContext().getString(R.string.apiHost);
		String hostVersion = AppContextHolder.getAppContext().getString(R.string.apiHostVersion);

		String url = host + hostVersion + serviceUrl;
		
		return new NetworkRequest(url);
	}
}
