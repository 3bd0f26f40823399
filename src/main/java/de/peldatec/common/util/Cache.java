/*
 * Size-limited LRU cache. put adds the new entry's size and then removes entries from the least
 * recently used end until the total fits. All methods synchronize on the cache, so size and the
 * map stay consistent across threads.
 */
package de.peldatec.common.util;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Cache which keeps the total size of its entries within a limit by dropping the least recently used ones.
 * Dropped entries are not recycled, since others may still hold them.
 *
 */
public class Cache {

    /** entries in access order, the least recently used first */
    private final LinkedHashMap map = new LinkedHashMap(16, 0.75f, true);
    private final int maxSize;
    /**
     * Running total of sizeOf over the stored values.
     */
    private int size = 0;

    /**
     * Create a new cache
     *
     * @param maxSize limit for the total size of the entries, in the units of {@link #sizeOf(Object)}
     */
    public Cache(final int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Determine the size of an entry
     *
     * @param value entry to measure
     * @return size of the entry
     */
    protected int sizeOf(final Object value) {
        // By default each entry counts as 1, so maxSize is an entry count. An override must return
        // the same value for an entry each time, or the running total drifts.
        return 1;
    }

    /**
     * Get an entry and mark it as recently used
     *
     * @param key key of the entry
     * @return entry or null if not cached
     */
    public synchronized Object get(final Object key) {
        return map.get(key);
    }

    /**
     * Store an entry, dropping the least recently used entries if the cache grows too large
     *
     * @param key   key of the entry
     * @param value entry to store
     * @return entry previously stored under the key, null if none
     */
    public synchronized Object put(final Object key, final Object value) {
        final Object old = map.put(key, value);

        // When a key is replaced, the old value's size is taken off first, so a key stored twice
        // is counted once.
        if (old != null) {
            size -= sizeOf(old);
        }
        size += sizeOf(value);

        // Iteration starts at the least recently used entry, and the new entry comes last because
        // put counts as an access. With maxSize 2: put a, put b, get a, put c brings size to 3 and
        // drops b. An entry bigger than maxSize on its own ends up dropping everything, itself
        // included.
        for (Iterator it = map.values().iterator(); size > maxSize && it.hasNext();) {
            size -= sizeOf(it.next());
            it.remove();
        }

        return old;
    }

    /**
     * Drop all entries
     */
    public synchronized void clear() {
        map.clear();
        size = 0;
    }
}
