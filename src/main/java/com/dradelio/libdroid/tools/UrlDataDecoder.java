/*
 * Parses query-string style text such as "a=1&b=x%20y" into a map. Values are URL-decoded as
 * UTF-8, and names are kept as they are. Empty or null input gives an empty map.
 */
package com.dradelio.libdroid.tools;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * URL-fashion data decoder.
 */
public final class UrlDataDecoder {
	private static final String ENCODING = "UTF-8";
	
	public static Map<String, String> decodeData(final String data) {
		final Map<String, String> result = new HashMap<String, String>();
		
		if (!StringUtils.isEmpty(data)) {
			final String[] tokens = data.split("&");
			
			if (tokens != null) {
				for (final String token: tokens) {
					try {
						// A limit of -1 keeps a trailing empty field, so "a=" maps a to "". Tokens
						// without exactly one '=', such as "a" or "a=b=c", are skipped.
						final String[] fields = token.split("=", -1);
						
						if (fields.length == 2) {
							final String name = fields[0];
							// A malformed escape makes decode throw, and only that pair is
							// dropped. When a name repeats, the last value wins.
							final String value = URLDecoder.decode(fields[1], ENCODING);
							
							result.put(name, value);
						}
					} catch (final Exception ex) {
						// Ignore exception.
					}
				}
			}
		}
		
		return result;
	}
}
