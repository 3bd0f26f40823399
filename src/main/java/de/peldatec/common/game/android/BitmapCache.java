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
     * @param aValue bitmap to measure
     * @return size of the bitmap in bytes
     */
    protected int sizeOf(Bitmap aValue) {
        // our entries are bitmaps, so return their size in bytes
        final int bytesPerPixel;
        final Bitmap.Config bCfg = aValue.getConfig();

        // For example, a 100x50 RGB_565 bitmap counts as 10,000 bytes.
        if (bCfg == Bitmap.Config.RGB_565 || bCfg == Bitmap.Config.ARGB_4444) {
            bytesPerPixel = 2;
        } else if (bCfg == Bitmap.Config.ALPHA_8) {
            bytesPerPixel = 1;
        } else {
            // All other configurations, ARGB_8888 and a null config included, count as 4 bytes per
            // pixel.
            bytesPerPixel = 4;
        }
        // return the total size of the cache entry in Bytes
        return aValue.getWidth() * aValue.getHeight() * bytesPerPixel;
    }

    @Override
    protected int sizeOf(Object v) {
        // Bridges the Object-based size hook of Cache; a value that is not a Bitmap throws a
        // ClassCastException.
        return sizeOf((Bitmap) v);
    }
}
