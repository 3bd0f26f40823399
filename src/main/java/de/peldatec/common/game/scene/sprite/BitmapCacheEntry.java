package de.peldatec.common.game.scene.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.SparseArray;

/**
 * Wraps a bitmap cache
 */
class BitmapCacheEntry {

    /** static hash table to store all cache entries */
    private static final SparseArray	entries = new SparseArray();

    /**
     * Compute a hash for a given bitmap
     * 
     * @param originalHash  hash of other object
     * @param width         width of the bitmap
     * @param height        height of the bitmap
     * @return              computed hash value
     */
    public static int computeHash(final int originalHash, final int width, final int height) {
        // Height is shifted into the upper 16 bits so swapped sizes differ. With hash 0, 32x64
        // gives 32^(64<<16) and 64^(32<<16).
        return originalHash ^ width ^ (height << 16);
    }

    /** the hash of the instance */
    private int key;
    /** the bitmap of this cache entry */
    private Bitmap bitmap;
    /** canvas to use for writing on the bitmap */
    private Canvas canvas;
    /** the reference count */
    private int refCount;
    /** in use? */
    private boolean inUse;

    /**
     * Creates an entry for a bitmap
     *
     * @param key       hash of the object the bitmap is cached for
     * @param bitmap    the bitmap to cache
     */
    BitmapCacheEntry(final int key, final Bitmap bitmap) {
        this.key = key;
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * Each call drops one reference. At zero the entry is re-keyed with key 0 and kept for reuse,
     * unless that hash is already taken, in which case its bitmap is dropped.
     */
    public void release() {
        synchronized (this) {
            // decrement reference count
            --this.refCount;

            // if reference count falls to 0 we can now allocate the instance again for another consumer
            if (this.refCount <= 0) {
                this.refCount = 0;
                // Removed under its current hash before key is reset, because the hash depends on
                // key.
                entries.remove(this.hashCode());
                this.key = 0;
                this.inUse = false;

                // store me to cache, don't throw me away because others could use me
                final int newHash = this.hashCode();

                // we can now allocate the instance again for another consumer
                if (entries.get(newHash) == null) {
                    entries.put(newHash, this);
                } // an equal entry is already cached, so drop this bitmap
                else {
                    this.canvas = null;

                    // recycle the bitmap explicitly on older platform versions
                    if (Integer.valueOf(Build.VERSION.SDK).intValue() < Build.VERSION_CODES.HONEYCOMB) {
                        this.bitmap.recycle();
                    }

                    this.bitmap = null;
                }
            }
        }
    }

    @Override
    public boolean equals(final Object other) {
        // Equality follows the hash only, so entries with the same key and bitmap size are equal
        // even when their bitmaps differ.
        return other != null && other instanceof BitmapCacheEntry && other.hashCode() == this.hashCode();
    }

    @Override
    public int hashCode() {
        // Needs a non-null bitmap.
        return computeHash(this.key, this.getBitmap().getWidth(), this.getBitmap().getHeight());
    }
}
