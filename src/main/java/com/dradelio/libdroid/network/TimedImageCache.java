/*
 * Extends the bitmap cache with a per-URL deadline. Storing an image records now plus the delay,
 * and a lookup past that deadline evicts the entry and returns null. Expiry is checked only on
 * lookup, and the public methods synchronize on the instance, so the superclass calls run under
 * the same lock.
 */
package com.dradelio.libdroid.network;

import android.graphics.Bitmap;

import java.util.TreeMap;

public class TimedImageCache extends SimpleImageCache {

	/**
	 * 1000 ms × 60 × 5 = 300000 ms, i.e. five minutes.
	 */
	private static final long DEFAULT_EXPIRATION_DELAY = 1000 * 60 * 5;

	private final TreeMap<String, Long> expirationTime = new TreeMap<String, Long>(
			String.CASE_INSENSITIVE_ORDER);
	private final long expirationDelay;

	public TimedImageCache() {
		super();
		expirationDelay = DEFAULT_EXPIRATION_DELAY;
	}

	public TimedImageCache(final long expirationDelay, final int maxEntries) {
		super(maxEntries);
		this.expirationDelay = expirationDelay;
	}

	@Override
	public synchronized Bitmap getImageForUrl(final String url) {
		Bitmap result = null;

		final Long expiresOn = expirationTime.get(url);
		if (expiresOn != null) {
			// Strictly earlier than now: an image stored at 1000 with the default delay is still
			// returned at 301000 and evicted at 301001.
			if (expiresOn < System.currentTimeMillis()) {
				evictI(url);
			} else {
				result = super.getImageForUrl(url);
			}
		}

		return result;
	}

	@Override
	public synchronized void setImageForUrl(final String url, final Bitmap image) {
		expirationTime.put(url, System.currentTimeMillis() + expirationDelay);
		super.setImageForUrl(url, image);
	}

	@Override
	public synchronized void evict(final String url) {
		evictI(url);
	}

	private void evictI(final String url) {
		expirationTime.remove(url);
		super.evict(url);
	}

}
