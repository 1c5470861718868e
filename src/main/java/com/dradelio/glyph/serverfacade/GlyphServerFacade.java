/*
 * Sends an email and a serial to the "glyph/assign" service as a POST and passes the parsed reply
 * to the caller's callback. Arguments and headers come fresh from RequestFacade, the URL from
 * RequestFactory, and ResponseParser turns the reply string into an EmptyResponse. When the body
 * is empty or unparseable, that response is marked Failed, or it is null if none can be built.
 */
package com.dradelio.glyph.serverfacade;

import com.dradelio.glyph.model.response.EmptyResponse;
import com.dradelio.libdroid.network.OperationCallback;
import com.dradelio.libdroid.network.OperationHeaders;
import com.dradelio.libdroid.network.RequestCallback;
import com.dradelio.libdroid.network.UrlNetworkOperation;

import java.util.Map;

public class GlyphServerFacade
{
	public static void assign(String email, String serial, final OperationCallback<EmptyResponse> callback)
	{
		// Prepare the parameters
		final Map<String, String> args = RequestFacade.getArgs();
		final OperationHeaders headers = RequestFacade.getHeaders();
		args.put("email", email);
		args.put("serial", serial);

		// Call the service
		RequestFactory.createRequest("glyph/assign").execute(UrlNetworkOperation.post(headers, args), new RequestCallback()
		{
			@Override
			protected void onCompletion(String result)
			{
				// Parse the response
				EmptyResponse r = ResponseParser.parseResponse(result, EmptyResponse.class);

				// Call the handler
				if (callback != null)
				{
					// A null callback is allowed: the request is still sent and the reply is
					// parsed, but nobody is told.
					callback.execute(r);
				}
			}
		});
	}
}
