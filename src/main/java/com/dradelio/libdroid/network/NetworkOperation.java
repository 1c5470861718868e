/*
 * What NetworkRequest sends: method, body bytes, content type, extra headers, body-logging flag.
 */
package com.dradelio.libdroid.network;

import java.util.Map;

public interface NetworkOperation
{
	public String getRequestMethod();

	public byte[] getData();

	public String getContentType();

	public Map<String, String> getExtraHeaders();

	public boolean isHumanReadable();
}
