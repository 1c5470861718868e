/*
 * Describes an HTTP request whose body is form-encoded text. The factories fix the method, the
 * constructor encodes the map once into a string, and getData turns that string into UTF-8 bytes
 * on each call.
 */
package com.dradelio.libdroid.network;

import com.dradelio.libdroid.tools.UrlDataEncoder;

import java.util.Map;

public class UrlNetworkOperation implements NetworkOperation {

	private final String method;
	private final OperationHeaders extraHeaders;
	private final String data;

	public static UrlNetworkOperation get(
			final OperationHeaders headers,
			final Map<String, String> values) {
		return new UrlNetworkOperation("GET", headers, values);
	}

	public static UrlNetworkOperation post(
			final OperationHeaders headers,
			final Map<String, String> values) {
		return new UrlNetworkOperation("POST", headers, values);
	}

	public static UrlNetworkOperation delete(
			final OperationHeaders headers) {
		// DELETE and PUT carry no values, so their body is whatever the encoder makes of null.
		return new UrlNetworkOperation("DELETE", headers, null);
	}

	public static UrlNetworkOperation put(
			final OperationHeaders headers) {
		return new UrlNetworkOperation("PUT", headers, null);
	}

	public UrlNetworkOperation(
			final String method,
			final OperationHeaders extraHeaders,
			final Map<String, String> data) {
		this.method = method;
		this.extraHeaders = extraHeaders;
		this.data = UrlDataEncoder.encodeData(data);
	}

	@Override
	public byte[] getData() {
		byte[] result = null;
		try {
			// If the encoding throws, the exception is dropped and null is returned.
			result = data.getBytes("UTF-8");
		} catch (final Exception e) {}
		return result;
	}

	@Override
	public boolean isHumanReadable() {
		return true;
	}

	@Override
	public String getRequestMethod() {
		return method;
	}

	@Override
	public String getContentType() {
		return "application/x-www-form-urlencoded; charset=utf-8";
	}

	@Override
	public Map<String, String> getExtraHeaders() {
		// OperationHeaders is returned as the header map, so it must be a Map of strings.
		return extraHeaders;
	}
}
