// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.base.util;

import java.util.LinkedHashMap;
import java.util.Map;

/** A cache of at most maxEntries entries (least recently used go first), each kept for maxAgeMillis. */
public class LRUAgeCache<K, V> {
    private final long maxAgeMillis;
    private final LinkedHashMap<K, Object[]> map;

    public LRUAgeCache(final int maxEntries, long maxAgeMillis) {
        this.maxAgeMillis = maxAgeMillis;
        this.map = new LinkedHashMap<K, Object[]>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, Object[]> eldest) {
                return size() > maxEntries;
            }
        };
    }

    /** The value, or null when absent or older than maxAgeMillis. */
    @SuppressWarnings("unchecked")
    public synchronized V get(K key) {
        Object[] entry = map.get(key);
        if (entry == null) {
            return null;
        }
        if (System.currentTimeMillis() - (Long) entry[0] > maxAgeMillis) {
            map.remove(key);
            return null;
        }
        return (V) entry[1];
    }

    @SuppressWarnings("unchecked")
    public synchronized V put(K key, V value) {
        Object[] old = map.put(key, new Object[] {System.currentTimeMillis(), value});
        return old == null ? null : (V) old[1];
    }
}
