/*
 * Sends one HTTP request described by a NetworkOperation on a background thread and passes the
 * response body as a String to a callback on the UI thread. Each execute creates a Task whose
 * doInBackground calls sendOnce, and makes a second attempt when the host closes the connection
 * early. The URL and the optional Basic authorization header are shared by every execute on the
 * same NetworkRequest. The read timeout is a static value read from app resources by the first
 * instance.
 */
package com.dradelio.libdroid.network;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.dradelio.libdroid.R;
import com.dradelio.libdroid.core.AppContextHolder;
import com.dradelio.libdroid.core.CoreSettings;
import com.dradelio.libdroid.tools.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public final class NetworkRequest implements Request
{
	private static final String TAG = "NetworkRequest";
	// A request that the host closed early is sent again at most this many times.
	private static final int MAX_RETRY_COUNT = 1;

	private final String url;
	private final String urlAuthorization;
	/**
	 * Shared by all instances, in milliseconds, and 0 until init loads it.
	 */
	private static int readTimeout = 0;

	// ===========================================================
	// = Constructors
	// ===========================================================

	public NetworkRequest(final String url)
	{
		this.url = url;
		this.urlAuthorization = null;

		init();
	}

	public NetworkRequest(final String url, final String username, final String password)
	{
		this.url = url;
		// Username and password are joined with a colon and Base64-encoded without line breaks;
		// getBytes uses the platform default charset.
		this.urlAuthorization = "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);

		init();
	}

	// ===========================================================
	// = Executing
	// ===========================================================

	@Override
	public void execute(final NetworkOperation operation, final RequestCallback callback)
	{
		final Task task = new Task(operation, callback);
		// The NetworkRequest itself is the task parameter, which gives the task its URL and
		// authorization.
		task.execute(this);
	}

	// ===========================================================
	// = Inner and Anonymous Classes
	// ===========================================================

	private static class Task extends AsyncTask<NetworkRequest, Integer, String>
	{
		private final NetworkOperation operation;
		private final RequestCallback callback;
		private boolean shouldRetry;

		public Task(final NetworkOperation operation, final RequestCallback callback)
		{
			this.operation = operation;
			this.callback = callback;
			// Starts true so the loop makes the first attempt.
			this.shouldRetry = true;
		}

		@Override
		protected String doInBackground(final NetworkRequest... params)
		{
			final NetworkRequest request = params[0];

			String response = "";

			// Only logs; when the network is down, the loop below makes no attempt and the empty
			// string is returned.
			if (!NetworkMgr.isUp() && CoreSettings.debug())
			{
				Log.d(TAG, "Request to: " + request.url + " was canceled due to network being down");
			}

			// Repeats while the network is up and the last attempt ended in EOFException, retrying
			// at most MAX_RETRY_COUNT times.
			int tries = 0;
			// Example: the first attempt hits EOFException, so shouldRetry is true and tries is 1,
			// and a second attempt runs; if that fails the same way, tries is 2 and the loop ends.
			while (NetworkMgr.isUp() && this.shouldRetry && tries <= MAX_RETRY_COUNT)
			{
				response = sendOnce(request);
				tries++;
			}

			return response;
		}

		/**
		 * Makes one attempt and returns the body read, or the empty string when nothing was read;
		 * shouldRetry is left true only after an EOFException.
		 */
		protected String sendOnce(final NetworkRequest request)
		{
			String response = "";

			HttpURLConnection connection = null;

			try
			{
				// Initialize the connection.
				final URL endPoint = new URL(request.url);
				connection = (HttpURLConnection) endPoint.openConnection();

				final byte[] data = this.operation.getData();

				// Log the request.
				if (CoreSettings.debug())
				{
					if (this.operation.isHumanReadable() && data != null)
					{
						// new String(data) uses the platform default charset.
						Log.d(TAG, "Request to: " + request.url + ":\n" + new String(data));
					}
					else
					{
						Log.d(TAG, "Request to: " + request.url);
					}
				}

				// Configure the connection.
				connection.setReadTimeout(readTimeout);
				connection.setRequestMethod(this.operation.getRequestMethod());

				if (this.operation.getContentType() == null)
				{
					// A null content type is sent as an empty Content-Type header.
					connection.setRequestProperty("Content-Type", "");
				}
				else
				{
					connection.setRequestProperty("Content-Type", this.operation.getContentType());
				}

				if (data != null)
				{
					// Content-Length is declared whenever data is non-null, as 0 for an empty
					// array, though a body is written only when it has bytes.
					connection.setRequestProperty("Content-Length", Integer.toString(data.length));
				}
				if (request.urlAuthorization != null)
				{
					connection.setRequestProperty("Authorization", request.urlAuthorization);
				}

				connection.setRequestProperty("Host", endPoint.getHost());

				// Extra headers are applied last, so a header with the same name replaces the
				// value set above.
				if (this.operation.getExtraHeaders() != null)
				{
					for (final Map.Entry<String, String> header : this.operation.getExtraHeaders().entrySet())
					{
						connection.setRequestProperty(header.getKey(), header.getValue());
					}
				}

				connection.setDoInput(true);

				try
				{
					// Write any data to the stream.
					if (data != null && data.length > 0)
					{
						// Output must be enabled before getOutputStream is called.
						connection.setDoOutput(true);

						final OutputStream os = connection.getOutputStream();

						os.write(data);
						os.close();
					}

					// getResponseCode sends the request if it has not been sent yet and reads the
					// status.
					final int responseCode = connection.getResponseCode();

					// If the request was successful.
					if (responseCode == HttpURLConnection.HTTP_OK)
					{
						// Read the response contents.
						response = readAll(connection.getInputStream());

						// Log the response.
						if (CoreSettings.debug())
						{
							Log.d(TAG, "Response:\n" + StringUtils.emptyIfNull(response));
						}
					}
					else
					{
						final String responseMessage = connection.getResponseMessage();
						if (!StringUtils.isEmpty(responseMessage))
						{
							Log.d(TAG, "Response Failure Message:\n" + StringUtils.emptyIfNull(responseMessage));
						}

						Log.d(TAG, "Response Code: " + Integer.toString(responseCode));

						// For a non-200 reply the error body becomes the result, and the callback
						// receives it the same way as a success body.
						response = readAll(connection.getErrorStream());

						if (!StringUtils.isEmpty(response))
						{
							Log.d(TAG, "Response Failure:\n" + StringUtils.emptyIfNull(response));
						}
					}

					// No error occurred during the operation, so we should
					// not retry.
					this.shouldRetry = false;

					connection.disconnect();
					return response;
				}
				catch (final EOFException e)
				{
					// Falls through to the disconnect below and returns the response gathered so
					// far.
					this.shouldRetry = true;

					Log.d(TAG, "The remote host has closed the connection. Retrying the request...");
				}
			}
			catch (final Exception e)
			{
				// Any other failure, such as a malformed URL or a timeout, ends the retries.
				this.shouldRetry = false;

				Log.e(TAG, "Internal Error While Sending Request");
				Log.e(TAG, e.toString());

				if (e.getMessage() != null)
				{
					Log.e(TAG, e.getMessage());
				}

				if (connection != null)
				{
					connection.disconnect();
				}
				return response;
			}

			try
			{
				// Wrapped so a failing disconnect cannot replace the result.
				connection.disconnect();
			}
			catch (final Exception e)
			{
				// nothing
			}

			return response;
		}

		@Override
		protected void onPostExecute(final String result)
		{
			if (this.callback != null)
			{
				// Runs on the UI thread with the string doInBackground returned.
				this.callback.execute(result);
			}
		}

		private String readAll(final InputStream is)
		{
			if (is != null)
			{
				final ByteArrayOutputStream out = new ByteArrayOutputStream();

				final byte[] buffer = new byte[1024];
				int amountRead = 0;

				try
				{
					// Reading stops at end of stream, where read returns -1.
					while ((amountRead = is.read(buffer)) > 0)
					{
						out.write(buffer, 0, amountRead);
					}
				}
				catch (final IOException e)
				{
					// A read error yields null rather than a partial body.
					return null;
				}

				try
				{
					return out.toString("UTF-8");
				}
				catch (final Exception e)
				{
					// nothing
				}
			}

			// A null stream, as getErrorStream gives when there is no error body, yields the empty
			// string.
			return "";
		}
	}

	// ===========================================================
	// = Methods
	// ===========================================================

	private void init()
	{
		// Reads the resource once per process; if it holds 0, it is read again by each new
		// instance.
		if (readTimeout == 0)
		{
			readTimeout = AppContextHolder.getAppContext().getResources().getInteger(R.integer.network_readTimeout);
		}
	}
}
