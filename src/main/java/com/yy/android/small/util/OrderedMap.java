/*
 * Wraps a LinkedHashMap, and every method locks on the wrapper. Adding a key that is already
 * present replaces its value but keeps its original position.
 */
package com.yy.android.small.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A map that keeps insertion order, safe to use from several threads.
 */
public class OrderedMap<K, V> {
    private final LinkedHashMap<K, V> mMap = new LinkedHashMap<K, V>();

    public synchronized void add(K key, V value) {
        mMap.put(key, value);
    }

    public synchronized V get(K key) {
        return mMap.get(key);
    }

    public synchronized boolean contains(K key) {
        return mMap.containsKey(key);
    }

    /**
     * A copy of the values in insertion order.
     */
    public synchronized List<V> getList() {
        return new ArrayList<V>(mMap.values());
    }

    /**
     * The other map is copied under its own lock and merged under this map's lock, so the two
     * locks are never held together. Two maps adding each other at the same time therefore cannot
     * deadlock on lock order.
     */
    public void addAll(OrderedMap<K, V> other) {
        LinkedHashMap<K, V> entries;
        synchronized (other) {
            entries = new LinkedHashMap<K, V>(other.mMap);
        }
        synchronized (this) {
            mMap.putAll(entries);
        }
    }
}
