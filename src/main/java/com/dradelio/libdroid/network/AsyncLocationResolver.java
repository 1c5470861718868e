/*
 * Finds where a URL finally leads by following HTTP redirects by hand on a background thread. Task
 * sends a HEAD request to each URL with automatic redirects off, reads its Location header, and
 * moves on until no new location comes back. onPostExecute then passes the start URL and the last
 * URL reached to the Callback on the UI thread.
 */
package com.dradelio.libdroid.network;

import android.os.AsyncTask;
import android.util.Log;

import com.dradelio.libdroid.core.CoreSettings;
import com.dradelio.libdroid.tools.StringUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.TreeSet;

public final class AsyncLocationResolver
{
	private static final String TAG = "AsyncLocationResolver";

	// ===========================================================
	// = Methods
	// ===========================================================

	public static void resolve(final String url, final Callback callback)
	{
		final Task task = new Task(url, callback);
		// The URL goes to the constructor, to be reported back as source, and to execute, as the
		// first hop.
		task.execute(url);
	}

	// ===========================================================
	// = Inner and Anonymous Classes
	// ===========================================================

	private static class Task extends AsyncTask<String, Integer, String>
	{
		private final String source;
		private final Callback callback;

		public Task(final String source, final Callback callback)
		{
			this.source = source;
			this.callback = callback;
		}

		@Override
		protected String doInBackground(final String... params)
		{
			String url = params[0];
			// Example: A redirects to B, and B to a, which differs from A only in case; a is not
			// added, so B is returned.
			final Set<String> reached = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
			reached.add(url);

			// Follows Location headers until none is given or the target repeats a URL already
			// reached, ignoring case, so a cycle of redirects ends at its last new URL.
			while (true)
			{
				final String location = getLocationForUrl(url);

				if (location != null && reached.add(location))
				{
					url = location;
				}
				else
				{
					break;
				}
			}

			// If the first request gives no location, this is the start URL itself.
			return url;
		}

		private String getLocationForUrl(final String url)
		{
			String location = null;

			try
			{
				final URL endPoint = new URL(url);

				final HttpURLConnection connection = (HttpURLConnection) endPoint.openConnection();

				if (CoreSettings.debug())
				{
					Log.d(TAG, "Resolving location of: " + url);
				}

				// Automatic redirects are off so the Location header reaches this code instead of
				// being followed by the connection.
				connection.setInstanceFollowRedirects(false);
				connection.setReadTimeout(10000);
				// HEAD asks for headers only, so no body is downloaded at any hop.
				connection.setRequestMethod("HEAD");
				connection.setRequestProperty("Host", endPoint.getHost());

				connection.setDoInput(true);
				connection.setDoOutput(false);

				connection.connect();

				// Any status is accepted, so a Location header on a non-redirect reply is still
				// followed.
				if (connection.getResponseCode() > 0)
				{
					location = connection.getHeaderField("Location");
					if (CoreSettings.debug())
					{
						Log.d(TAG, "Location: " + location);
					}
				}

				// An empty Location is treated as no redirect, ending the loop; a relative one is
				// resolved against the URL it came from.
				if (StringUtils.isEmpty(location))
				{
					location = null;
				}
				else
				{
					location = new URL(endPoint, location).toString();
				}

				connection.disconnect();
			}
			catch (final Exception ex)
			{
				Log.d(TAG, "Exception while trying to resolve: " + url);
				if (ex.getMessage() != null)
				{
					Log.d(TAG, ex.getMessage());
				}

				// A failed hop counts as no redirect, so resolution stops at the URL that failed.
				location = null;
			}

			return location;
		}

		@Override
		protected void onPostExecute(final String location)
		{
			if (this.callback != null)
			{
				this.callback.onLocationResolved(this.source, location);
			}
		}
	}

	public static interface Callback
	{
		void onLocationResolved(String source, String location);
	}
}
