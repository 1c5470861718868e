/*
 * Bitmap transforms that scale an image to fit a box, round its corners and add a drop shadow.
 * Flags are bit values combined with OR. Without NO_RECYCLING, scaleImage and getRoundedImage
 * recycle their input bitmap once they have drawn it, so the caller must not use the source
 * afterwards. getRoundedImage can also draw a light top line (EFFECT_UP) and pass its result
 * through addShadow (EFFECT_SHADOW). addShadow recycles its input whatever the flags say.
 */
package com.dradelio.libdroid.tools;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public final class ImageHelper {
    
    /**
     * Beschwurbel ein wenig Licht oben hinzu. Sieht cool aus.
     */
    public static final int EFFECT_UP = 1;
    
    public static final int EFFECT_DOWN = 2;

    /**
     * Fügt einen möglichst leichten Schatten hinzu.
     */
    public static final int EFFECT_SHADOW = 4;
    
    /**
     * Bild nicht recyclen.
     */
    public static final int NO_RECYCLING = 8;
    
    /**
     * Skalieren.
     * 
     * @param bitmap
     * @param maxWidth
     * @param maxHeight
     * @return
     */
    public static Bitmap scaleImage(Bitmap bitmap, int maxWidth, int maxHeight) {
        return scaleImage(bitmap, maxWidth, maxHeight, 0);
    }

    public static Bitmap scaleImage(Bitmap bitmap, int maxWidth, int maxHeight, int flags) {
        Matrix matrix = new Matrix();
        
        // Taking the smaller ratio keeps the aspect ratio and fits both bounds: 200x100 into
        // 100x100 gives scaleX 0.5 and scaleY 1.0, so scale is 0.5 and the result is 100x50.
        // Images smaller than the box are scaled up.
        float scaleX = (float) maxWidth / bitmap.getWidth();
        float scaleY = (float) maxHeight / bitmap.getHeight();
        float scale = Math.min(scaleX, scaleY);
        
        matrix.postScale(scale, scale);
        
        // Passing false for filter means the scaled copy is sampled without bilinear smoothing.
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        
        // Recycling happens only after createBitmap has copied the pixels; a recycled bitmap can
        // no longer be drawn.
        if (!isFlagSet(flags, NO_RECYCLING)) {
            bitmap.recycle();
        }
        
        return result;
    }
    
    /**
     * Rounds the corners of an image.
     * @param bitmap Source
     * @param pixels radius in pixels
     * @return
     */
    public static Bitmap getRoundedImage(Bitmap bitmap, int pixels) {
        return getRoundedImage(bitmap, pixels, 0);
    }

    /**
     * Rounds the corners of an image.
     * @param bitmap Source
     * @param pixels radius in pixels
     * @param flags
     * @return
     */
    public static Bitmap getRoundedImage(Bitmap bitmap, int pixels, int flags) {
        Bitmap rbitmap = null;
        int h = bitmap.getHeight();
        int w = bitmap.getWidth();
        // The output uses ARGB_8888 so that the area outside the rounded corners can stay
        // transparent.
        rbitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(rbitmap);

        final int color = 0xffd9d9d9;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, w, h);
        final RectF rectF = new RectF(rect);

        final float roundPx = pixels;

        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent, so only the rounded rectangle drawn next has any
        // alpha.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        // Einfärben.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        {
            // With SRC_IN, the source pixels appear only where the canvas already has alpha, which
            // clips the image to the rounded rectangle. The grey fill colour is replaced by the
            // image's pixels.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
        }
        // The source is no longer read after this point, so it can be recycled here.
        if (!isFlagSet(flags, NO_RECYCLING)) {
            bitmap.recycle();
        }
        
        // Beschwurbel ein wenig Licht oben hinzu.
        if (isFlagSet(flags, EFFECT_UP)) {
            paint.setXfermode(null);
            paint.setStrokeWidth(1);
            paint.setColor(0x77FFFFFF);
            
            // Draws a 1-pixel, semi-transparent white line along the top edge. It is inset by the
            // corner radius on both ends so it stays on the straight part of the edge.
            canvas.drawLine(pixels, 0, w - pixels, 0, paint);
        }
        
        // Füge einen ganz leichten Schatten hinzu.
        if ((flags & EFFECT_SHADOW) != 0) {
            // The rounded bitmap is replaced by the shadowed copy. addShadow recycles the rounded
            // bitmap, so only the returned bitmap stays valid.
            rbitmap = addShadow(rbitmap, 2, 5);
        }
        
        return rbitmap;
    }
    
    public static Bitmap addShadow(Bitmap bitmap, int right, int radius) {
        // The blur radius sets how far the soft alpha edge spreads beyond the image.
        BlurMaskFilter filter = new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL);
        Paint shadowPaint = new Paint();
        int[] offset = new int[2];
        shadowPaint.setMaskFilter(filter);
        shadowPaint.setAlpha(127);
        // extractAlpha returns a blurred alpha mask that is larger than the source. offset
        // receives the position of the mask's origin relative to the source. The mask is copied
        // into a mutable ARGB_8888 bitmap so it can be drawn on.
        Bitmap shadow = bitmap.extractAlpha(shadowPaint, offset).copy(Bitmap.Config.ARGB_8888, true);
        
        Canvas c = new Canvas(shadow);
        // Horizontally, the image is placed with -offset[0] so it lines up with the mask.
        // Vertically, it uses a fixed 2 pixels instead of -offset[1], which shifts the image
        // relative to its blurred shadow.
        c.drawBitmap(bitmap, -offset[0], 2.0f, null);
        // The input is recycled regardless of any flags.
        bitmap.recycle();
        return shadow;
    }
    
    /** is flag set? */
    private static boolean isFlagSet(int flags, int mask) {
        return ((flags & mask) != 0);
    }
}
