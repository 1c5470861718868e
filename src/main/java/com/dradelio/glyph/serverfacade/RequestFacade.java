/*
 * Gives each request its own argument map and header set. The TreeMap keeps arguments sorted by
 * key, and the headers always ask for JSON.
 */
package com.dradelio.glyph.serverfacade;

import com.dradelio.libdroid.network.OperationHeaders;

import java.util.Map;
import java.util.TreeMap;

public class RequestFacade
{
	public static Map<String, String> getArgs()
	{
		return new TreeMap<String, String>();
	}

	public static OperationHeaders getHeaders()
	{
		OperationHeaders headers = new OperationHeaders();
		headers.put("Accept", "application/json");
		return headers;
	}
}
