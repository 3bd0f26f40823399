package de.peldatec.common.game.android;

import android.graphics.Bitmap;

import de.peldatec.common.util.Cache;

/**
 * Cache for Bitmap objects which measures its entries by their size in bytes.
 * 
 */
public class BitmapCache extends Cache {

    /**
     * Create a new bitmap cache with a given maximum cache size
     * 
     * @param maxSize size limit of the cache
     */
    public BitmapCache(int maxSize) {
        super(maxSize);
    }

    /**
     * Determine the size of a bitmap in bytes
     * 
     * @param bitmap bitmap to measure
     * @return size of the bitmap in bytes
     */
    protected int sizeOf(Bitmap bitmap) {
        // our entries are bitmaps, so return their size in bytes
        final int bytesPerPixel;
        final Bitmap.Config config = bitmap.getConfig();

        // For example, a 100x50 RGB_565 bitmap counts as 10,000 bytes.
        if (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) {
            bytesPerPixel = 2;
        } else if (config == Bitmap.Config.ALPHA_8) {
            bytesPerPixel = 1;
        } else {
            // All other configurations, ARGB_8888 and a null config included, count as 4 bytes per
            // pixel.
            bytesPerPixel = 4;
        }
        // return the total size of the cache entry in Bytes
        return bitmap.getWidth() * bitmap.getHeight() * bytesPerPixel;
    }

    @Override
    protected int sizeOf(Object value) {
        // Bridges the Object-based size hook of Cache; a value that is not a Bitmap throws a
        // ClassCastException.
        return sizeOf((Bitmap) value);
    }
}
