/*
 * Loads images from URLs into ImageViews, trying an optional Cache, then an optional Store, before
 * downloading on a background thread. Each download is a Task on a static queue; only the head
 * runs, and each finished or cancelled task removes itself and starts the next, so downloads run
 * one at a time. A task is tagged on its ImageView, so a new load on the same view first cancels
 * the older one. An optional Visitor may replace the bitmap and is told through postVisit when the
 * load ends.
 */
package com.dradelio.libdroid.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.dradelio.libdroid.R;
import com.dradelio.libdroid.core.AppContextHolder;
import com.dradelio.libdroid.tools.StringUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

public final class AsyncImageLoader
{
	private static final String TAG = "AsyncImageLoader";

	/**
	 * Both are optional and set process-wide; when one is null its lookup and write-back are
	 * skipped.
	 */
	private static Cache cache;
	private static Store store;
	/**
	 * Waiting and running tasks in order; only the task at index 0 is executed.
	 */
	private static final ArrayList<Task> queue = new ArrayList<Task>();

	// ===========================================================
	// = Loading
	// ===========================================================

	public static void load(final String url, final ImageView imgView)
	{
		load(url, imgView, null);
	}

	public static void load(final String url, final ImageView imgView, final Visitor visitor)
	{
		// Runs first, so even a cached or empty-URL load stops an older download from later
		// overwriting this view.
		cancelTaskOnView(imgView);

		// We can handle the null/empty URL case.
		if (StringUtils.isEmpty(url))
		{
			// With no URL the view is left unchanged, but the visitor still gets visit(null) and
			// postVisit, so it sees the load end.
			if (visitor != null)
			{
				visitor.visit(null);
				visitor.postVisit();
			}

			return;
		}

		Bitmap image = null;

		// Check the cache first.
		if (image == null && cache != null)
		{
			image = cache.getImageForUrl(url);
		}

		// Check the store second.
		if (image == null && store != null)
		{
			image = store.getImageForUrl(url);
		}

		// If we were able to find a pre-loaded instance of the image.
		if (image != null)
		{
			// Allow the visitor to replace the image.
			if (visitor != null)
			{
				// On a hit, visit runs on the calling thread; for downloads it runs on the
				// background thread.
				image = visitor.visit(image);
			}

			// Set the image.
			imgView.setImageBitmap(image);

			// Notify the visitor.
			if (visitor != null)
			{
				visitor.postVisit();
			}
		}
		else
		{
			// Missed in both the cache and the store, so a download tied to this view is queued.
			request(url, imgView, visitor, null);
		}
	}

	/**
	 * Downloads with the given headers and no view or visitor; the result only reaches the cache
	 * and store, if it decodes.
	 */
	public static void request(final String url, final Map<String, String> headers)
	{
		request(url, null, null, headers);
	}

	private static void request(final String url, final ImageView imgView, final Visitor visitor, final Map<String, String> headers)
	{
		final Task task = new Task(url, imgView, visitor, headers);
		if (imgView != null)
		{
			// Tagged before queueing so a later load on this view can find and cancel the task.
			setTaskOnView(imgView, task);
		}

		queue.add(task);

		// Starts this task only if it is at the head; otherwise it waits until earlier tasks
		// finish or are cancelled.
		startNextTask();
	}

	public static void setCache(final Cache cache)
	{
		AsyncImageLoader.cache = cache;
	}

	public static void setStore(final Store store)
	{
		AsyncImageLoader.store = store;
	}

	/**
	 * Asks both levels to drop the URL.
	 */
	public static void evict(final String url)
	{
		if (cache != null)
		{
			cache.evict(url);
		}
		if (store != null)
		{
			store.evict(url);
		}
	}

	/**
	 * Replaces the image for a URL in both levels; the Store gets a null connection since no
	 * download took place.
	 */
	public static void update(final String url, final Bitmap image)
	{
		if (cache != null)
		{
			cache.setImageForUrl(url, image);
		}
		if (store != null)
		{
			store.setImageForUrl(url, image, null);
		}
	}

	// ===========================================================
	// = Methods
	// ===========================================================

	private static void cancelTaskOnView(final ImageView imgView)
	{
		// The tag is keyed by a resource id, so it does not collide with other tags on the view.
		final Object obj = imgView.getTag(R.id.asyncImageLoaderTask);
		if (obj != null)
		{
			final Task task = (Task) obj;
			task.cancel();
			// Cleared so the view no longer refers to the cancelled task.
			imgView.setTag(R.id.asyncImageLoaderTask, null);
		}
	}

	private static void setTaskOnView(final ImageView imgView, final Task task)
	{
		imgView.setTag(R.id.asyncImageLoaderTask, task);
	}

	private static void startNextTask()
	{
		// The head may already be running, because tasks leave the queue only when they finish or
		// are cancelled; isStarted prevents a second execute, which AsyncTask rejects with an
		// exception.
		if (!queue.isEmpty())
		{
			final Task task = queue.get(0);
			if (!task.isStarted())
			{
				task.execute();
			}
		}
	}

	// ===========================================================
	// = Inner and Anonymous Classes
	// ===========================================================

	private static class Task extends AsyncTask<Void, Integer, Bitmap>
	{
		private final String url;
		private final ImageView imgView;
		private final Visitor visitor;
		private final Map<String, String> headers;
		/**
		 * started records that execute was called; cancelled records a cancel through this class
		 * and is checked alongside AsyncTask's own flag.
		 */
		private boolean started;
		private boolean cancelled;
		/**
		 * Shared by all tasks and loaded from resources by the first task constructed; 0 means not
		 * loaded yet.
		 */
		private static int readTimeout = 0;

		// ===========================================================
		// = Constructors
		// ===========================================================

		public Task(final String url, final ImageView imgView, final Visitor visitor, final Map<String, String> headers)
		{
			this.url = url;
			this.imgView = imgView;
			this.visitor = visitor;
			this.headers = headers;

			this.started = false;
			this.cancelled = false;

			init();
		}

		// ===========================================================
		// = Setters and Getters
		// ===========================================================

		public boolean isStarted()
		{
			return this.started;
		}

		// ===========================================================
		// = Control
		// ===========================================================

		public void cancel()
		{
			// Sets the local flag, asks AsyncTask to cancel with interruption, and removes a task
			// that never started straight from the queue.
			this.cancelled = true;

			cancel(true);

			if (!this.started)
			{
				queue.remove(this);
			}
		}

		private void execute()
		{
			// Flagged before execute so startNextTask will not execute it again.
			this.started = true;

			execute((Void) null);
		}

		// ===========================================================
		// = AsyncTask Implementation
		// ===========================================================

		@Override
		protected Bitmap doInBackground(final Void... params)
		{
			Bitmap image = null;

			try
			{
				// Initialize the connection.
				final URL endPoint = new URL(this.url);
				final HttpURLConnection connection = (HttpURLConnection) endPoint.openConnection();

				// Apply any custom headers.
				if (this.headers != null && !this.headers.isEmpty())
				{
					for (final Map.Entry<String, String> header : this.headers.entrySet())
					{
						connection.setRequestProperty(header.getKey(), header.getValue());
					}
				}

				// Configure the connection.
				connection.setReadTimeout(readTimeout);
				// The read timeout is in milliseconds.
				connection.setDoInput(true);

				// Connect.
				connection.connect();

				// If the request was successful.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					Log.d(TAG, "Loading image from: " + this.url);

					// Read the stream.
					image = BitmapFactory.decodeStream(connection.getInputStream());

					// Store the image.
					if (image != null)
					{
						// Store the image in the cache.
						if (cache != null)
						{
							// These writes run on the background thread; a non-200 reply or an
							// image that does not decode leaves image null and skips both.
							cache.setImageForUrl(this.url, image);
						}

						// Store the image in the store.
						if (store != null)
						{
							// The Store also receives the connection, before disconnect is called.
							store.setImageForUrl(this.url, image, connection);
						}
					}
				}

				connection.disconnect();

				// If the task has been cancelled.
				if (isCancelled())
				{
					// We must set the image to NULL, so we do not overwrite
					// any other image that has since been set on the image
					// view.
					image = null;
				}
				else
				{
					// Allow a visitor to change the image.
					if (this.visitor != null)
					{
						image = this.visitor.visit(image);
					}
				}
			}
			catch (final Exception e)
			{
				// Any failure, such as a malformed URL or an I/O error, yields null, so the view
				// keeps its current image.
				image = null;
			}

			return image;
		}

		@Override
		protected void onPostExecute(final Bitmap image)
		{
			// The queue advances before this result is applied to the view.
			queue.remove(this);

			startNextTask();

			if (this.imgView != null)
			{
				// Both flags are checked: cancelled is set by this class's cancel, isCancelled by
				// AsyncTask.
				if (!this.cancelled && !isCancelled())
				{
					if (image != null)
					{
						this.imgView.setImageBitmap(image);
					}
				}

				setTaskOnView(this.imgView, null);
			}

			if (this.visitor != null)
			{
				// Runs on the UI thread, after any bitmap has been set.
				this.visitor.postVisit();
			}
		}

		@Override
		protected void onCancelled()
		{
			// AsyncTask calls this instead of onPostExecute once a task is cancelled, so the queue
			// is advanced here.
			queue.remove(this);

			startNextTask();
		}

		// ===========================================================
		// = Methods
		// ===========================================================

		private void init()
		{
			// Reads the resource once per process; if the resource holds 0, it is read again by
			// each new task.
			if (readTimeout == 0)
			{
				readTimeout = AppContextHolder.getAppContext().getResources().getInteger(R.integer.network_readTimeout);
			}
		}
	}

	/**
	 * For a download a null result from visit leaves the view as it was; for a cached hit the
	 * result goes straight to setImageBitmap.
	 */
	public static interface Visitor
	{
		Bitmap visit(Bitmap image);

		void postVisit();
	}

	/**
	 * Consulted before the Store on each load, and given each downloaded image that decodes.
	 */
	public static interface Cache
	{
		void setImageForUrl(String url, Bitmap image);

		Bitmap getImageForUrl(String url);

		void evict(String url);
	}

	public static interface Store
	{
		void setImageForUrl(String url, Bitmap image, HttpURLConnection connection);

		Bitmap getImageForUrl(String url);

		void evict(String url);
	}
}
