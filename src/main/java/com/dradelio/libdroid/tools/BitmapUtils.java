/*
 * Converts between Bitmap and byte arrays: toPng compresses a bitmap to PNG bytes and decode turns
 * such bytes back into a Bitmap. Both methods return null for null input.
 */
package com.dradelio.libdroid.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Bitmap utilities.
 * 
 */
public class BitmapUtils {
    public static byte[] toPng(Bitmap image) {
        byte[] res;
        if (image != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the compressor ignores the quality value of 100.
            image.compress(Bitmap.CompressFormat.PNG, 100, stream);
            res = stream.toByteArray();
        } else {
            res = null;
        }
        return res;
    }
    
    public static Bitmap decode(byte[] data) {
        Bitmap image;
        if (data != null) {
            // decodeStream returns null when the bytes are not a decodable image.
            image = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
        } else {
            image = null;
        }
        return image;
    }
}
