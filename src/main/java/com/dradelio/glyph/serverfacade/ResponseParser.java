/*
 * Turns a JSON reply into a response object using one Gson instance that is created on first use
 * and then shared. Empty input or a parse error is logged, not thrown. Both fall back to a new
 * instance made with the class's no-argument constructor and marked Failed. The caller gets null
 * only when that instance cannot be created.
 */
package com.dradelio.glyph.serverfacade;

import android.util.Log;

import com.google.gson.Gson;
import com.dradelio.glyph.model.response.AbstractServerResponse;
import com.dradelio.libdroid.tools.StringUtils;

public class ResponseParser
{
	private static final String TAG = "ResponseParser";

	private static Gson parser;

	public static <T extends AbstractServerResponse> T parseResponse(String responseData, Class<T> classType)
	{
		if (parser == null)
		{
			parser = new Gson();
		}

		T result = null;

		// Try to parse the response
		if (!StringUtils.isEmpty(responseData))
		{
			try
			{
				result = parser.fromJson(responseData, classType);
			}
			catch (Exception e)
			{
				Log.e(TAG, "Error parsing the server response.");
				if (e.getMessage() != null)
				{
					Log.e(TAG, e.getMessage());
				}
			}
		}

		// If parsing failed, create the object manually
		if (result == null)
		{
			try
			{
				result = classType.newInstance();
				result.setStatus(AbstractServerResponse.ResponseStatus.Failed);
			}
			catch (Exception e)
			{
				Log.e(TAG, "Could not instantiate response object.");
				if (e.getMessage() != null)
				{
					Log.e(TAG, e.getMessage());
				}
			}
		}

		return result;
	}
}
