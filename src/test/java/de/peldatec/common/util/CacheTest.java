/*
 * Fills a BitmapCache that has a 1000-byte budget with 10 by 10 bitmaps. Gets and puts change
 * which entry is the least recently used, and so which entry is evicted; the test also checks how
 * a replaced entry is counted and that clear empties the cache.
 */
package de.peldatec.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import de.peldatec.common.game.android.BitmapCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The bitmap cache of the game loop keeps its byte budget by dropping the least recently used bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    private static Bitmap bitmap(final Bitmap.Config config) {
        return Bitmap.createBitmap(10, 10, config);
    }

    @Test
    public void evictsLeastRecentlyUsedBitmapsBeyondTheByteBudget() {
        // 10x10 ARGB_8888 is 400 bytes, RGB_565 200 bytes
        final BitmapCache cache = new BitmapCache(1000);
        final Bitmap a = bitmap(Bitmap.Config.ARGB_8888), b = bitmap(Bitmap.Config.ARGB_8888), c = bitmap(Bitmap.Config.ARGB_8888);

        cache.put(1, a);
        cache.put(2, b);
        // Getting key 1 makes key 2 the least recently used, so putting key 3 (1200 bytes in all)
        // evicts 2 rather than 1.
        assertSame(a, cache.get(1));
        cache.put(3, c);
        assertNull(cache.get(2));
        // Eviction only drops the entry and does not recycle the bitmap.
        assertFalse(b.isRecycled());
        assertSame(a, cache.get(1));
        assertSame(c, cache.get(3));

        // a replaced entry no longer counts: 400 + 200 + 400 fit without eviction
        cache.put(3, bitmap(Bitmap.Config.RGB_565));
        cache.put(4, bitmap(Bitmap.Config.ARGB_8888));
        // After the replacement, 400 + 200 + 400 comes to exactly the 1000-byte budget, which
        // still fits, so key 1 stays.
        assertSame(a, cache.get(1));

        cache.clear();
        assertNull(cache.get(1));
    }
}
