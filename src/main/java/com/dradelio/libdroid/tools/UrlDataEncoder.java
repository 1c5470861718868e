package com.dradelio.libdroid.tools;

import java.net.URLEncoder;
import java.util.Map;

/**
 * URL-fashion data encoder.
 */
public final class UrlDataEncoder {
	private static final String ENCODING = "UTF-8";
	
	/**
	 * Writes the pairs as "name=value" joined with '&', in the map's iteration order, with names
	 * and values URL-encoded. A null map gives an empty string. Pairs that fail encoding are
	 * skipped.
	 */
	public static String encodeData(final Map<String, String> data) {
		final StringBuilder sb = new StringBuilder();
		
		if (data != null) {
			for (final Map.Entry<String, String> entry: data.entrySet()) {
				try {
					final String name = URLEncoder.encode(entry.getKey(), ENCODING);
					// A null key or value throws inside URLEncoder, and that pair is skipped.
					// Spaces become '+', so "a b" gives "a+b".
					final String value = URLEncoder.encode(entry.getValue(), ENCODING);
					
					// The '&' is added only once both parts are encoded, so a skipped pair leaves
					// no stray separator.
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(name).append('=').append(value);
				} catch (final Exception ex) {
					// Ignore exception.
				}
			}
		}
		
		return sb.toString();
	}
}
