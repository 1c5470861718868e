/*
 * Posts an email address to the "useraccount/register" service and passes the parsed reply to the
 * callback. It follows the same steps as the assign call: fresh arguments and JSON headers, a URL
 * from RequestFactory, and ResponseParser turning an empty or unparseable reply into a Failed
 * response.
 */
package com.dradelio.glyph.serverfacade;

import com.dradelio.glyph.model.response.EmptyResponse;
import com.dradelio.libdroid.network.OperationCallback;
import com.dradelio.libdroid.network.OperationHeaders;
import com.dradelio.libdroid.network.RequestCallback;
import com.dradelio.libdroid.network.UrlNetworkOperation;

import java.util.Map;

public class UserAccountFacade
{
	public static void register(String email, final OperationCallback<EmptyResponse> callback)
	{
		// Prepare the parameters
		final Map<String, String> args = RequestFacade.getArgs();
		final OperationHeaders headers = RequestFacade.getHeaders();
		args.put("email", email);

		// Call the service
		RequestFactory.createRequest("useraccount/register").execute(UrlNetworkOperation.post(headers, args), new RequestCallback()
		{
			@Override
			protected void onCompletion(String result)
			{
				// Parse the response
				EmptyResponse r = ResponseParser.parseResponse(result, EmptyResponse.class);

				// Call the handler
				if (callback != null)
				{
					// Skipped when no callback was given; the registration request has still been
					// sent.
					callback.execute(r);
				}
			}
		});
	}
}
