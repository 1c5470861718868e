/*
 * A static pool of mutable bitmaps that are offered as BitmapFactory.Options.inBitmap when
 * decoding. recycle adds a bitmap to the pool. setupBitmapOptions marks the decode as mutable and
 * takes the first pooled bitmap that fits, removing it from the pool. Candidates scanned before a
 * fit is found are recycled or dropped, so the pool only shrinks during a search. The set is
 * synchronized, and iteration happens while holding its lock, as Collections.synchronizedSet
 * requires.
 */
package com.dradelio.glyph.presenter.tutorial;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class TutorialBitmapCache
{
    private static final Set<Bitmap> mReusableBitmaps = Collections.synchronizedSet(new HashSet<Bitmap>());

    public static void recycle(Bitmap bitmap)
	{
    	// Null and immutable bitmaps are not pooled, because only mutable bitmaps can be decoded
    	// into.
    	if (bitmap != null && bitmap.isMutable())
		{
            synchronized (mReusableBitmaps)
            {
                mReusableBitmaps.add(bitmap);
            }
		}
	}

	public static void setupBitmapOptions(BitmapFactory.Options options)
	{
		// Set even when no pooled bitmap fits, so every bitmap decoded this way can later be
		// returned to the pool.
		options.inMutable = true;
		
        Bitmap inBitmap = getBitmapFromReusableSet(options);
        if (inBitmap != null)
        {
        	options.inBitmap = inBitmap;
        }
	}
	
	private static Bitmap getBitmapFromReusableSet(BitmapFactory.Options options)
	{
        Bitmap bitmap = null;

        // The unlocked emptiness test only skips the search. The loop below re-checks under the
        // lock.
        if (!mReusableBitmaps.isEmpty())
        {
            synchronized (mReusableBitmaps)
            {
                final Iterator<Bitmap> iterator = mReusableBitmaps.iterator();
                Bitmap item;

                while (iterator.hasNext())
                {
                    item = iterator.next();

                    if (null != item && item.isMutable())
                    {
                        if (canUseForInBitmap(item, options))
                        {
                            bitmap = item;
                            iterator.remove();
                            break;
                        }
                        else
                        {
	                        // A candidate that does not fit is recycled, freeing its pixels, and
	                        // removed rather than kept for later.
	                        item.recycle();
	                        iterator.remove();
                        }
                    }
                    else
                    {
                    	iterator.remove();
                    }
                }
            }
        }

        return bitmap;
    }

    private static boolean canUseForInBitmap(Bitmap candidate, BitmapFactory.Options targetOptions)
    {
    	boolean result = true;
    	
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
        	// An inSampleSize of zero or less rejects the candidate on this path.
        	if (targetOptions.inSampleSize > 0)
        	{
                // From Android 4.4 (KitKat) onward we can re-use if the byte size of
                // the new bitmap is smaller than the reusable bitmap candidate
                // allocation byte count.
                int width = targetOptions.outWidth / targetOptions.inSampleSize;
                int height = targetOptions.outHeight / targetOptions.inSampleSize;
                int byteCount = width * height * getBytesPerPixel(candidate.getConfig());
                result = byteCount <= candidate.getAllocationByteCount();
        	}
        	else
        	{
        		result = false;
        	}
        }
        else
        {
            // On earlier versions, the dimensions must match exactly and the inSampleSize must be 1
            result = candidate.getWidth() == targetOptions.outWidth
                    && candidate.getHeight() == targetOptions.outHeight
                    && targetOptions.inSampleSize == 1;
        }
        
        return result;
    }

    /**
     * Bytes per pixel for a config. Any config not listed counts as one byte.
     */
    private static int getBytesPerPixel(Bitmap.Config config)
    {
    	int numBytes;
    	 
        if (config == Bitmap.Config.ARGB_8888)
        {
            numBytes = 4;
        }
        else if ((config == Bitmap.Config.RGB_565) || (config == Bitmap.Config.ARGB_4444))
        {
            numBytes = 2;
        }
        else if (config == Bitmap.Config.ALPHA_8)
        {
            numBytes = 1;
        }
        else
        {
            numBytes = 1;
        }

        return numBytes;
    }
}
