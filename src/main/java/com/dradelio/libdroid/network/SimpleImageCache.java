package com.dradelio.libdroid.network;

import android.graphics.Bitmap;

import com.dradelio.libdroid.tools.StringUtils;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Bounded bitmap cache keyed by URL, ignoring case, with first-in-first-out eviction tracked in
 * evictor.
 */
public class SimpleImageCache implements AsyncImageLoader.Cache {

	private static final int DEFAULT_MAX_ENTRIES = 15;

	/**
	 * Case-insensitive keys, so URLs differing only in letter case share one entry.
	 */
	private final TreeMap<String, Bitmap> cache = new TreeMap<String, Bitmap>(
			String.CASE_INSENSITIVE_ORDER);
	/**
	 * Insertion order of keys; index 0 is evicted first.
	 */
	private final ArrayList<String> evictor = new ArrayList<String>();
	private final int maxEntries;

	public SimpleImageCache() {
		maxEntries = DEFAULT_MAX_ENTRIES;
	}

	public SimpleImageCache(final int maxEntries) {
		this.maxEntries = maxEntries;
	}

	@Override
	public synchronized Bitmap getImageForUrl(final String url) {
		if (!StringUtils.isEmpty(url)) {
			Bitmap result = cache.get(url);

			if (result != null) {
				// Update which entry will be evicted next.
				if (evictor.size() == maxEntries && url.equals(evictor.get(0))) {
					evictor.remove(0);
					evictor.add(url);
				}

				// Don't hand out the original bitmap, else it might be recycled.
				result = result.copy(result.getConfig(), false);
			}

			return result;
		}

		return null;
	}

	@Override
	public synchronized void setImageForUrl(final String url, final Bitmap image) {
		if (!StringUtils.isEmpty(url)) {
			// Make a copy here, because somebody else might modify or recycle
			// this bitmap. When it is handed out it will again be copied.
			final Bitmap replacedImage = cache.put(url, image.copy(
					image.getConfig(), false));
			// A replaced bitmap was our own copy, so it is recycled here and its old slot is
			// dropped so the key appears once.
			if (replacedImage != null) {
				replacedImage.recycle();
				evictor.remove(url);
			}
			evictor.add(url);

			// The oldest entry is dropped from the map without being recycled; evictor holds at
			// most maxEntries keys afterwards.
			if (evictor.size() > maxEntries) {
				cache.remove(evictor.get(0));
				evictor.remove(0);
			}
		}
	}

	@Override
	public synchronized void evict(final String url) {
		// Unknown or empty URLs leave both structures untouched.
		final Bitmap removedEntry = cache.remove(url);
		if (removedEntry != null) {
			evictor.remove(url);
			removedEntry.recycle();
		}
	}

}
