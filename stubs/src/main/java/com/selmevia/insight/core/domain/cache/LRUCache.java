/*
 * Stand-in for the maker's core library (com.selmevia.insight.core), which no registry serves.
 */
package com.selmevia.insight.core.domain.cache;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A bounded map that drops the least recently used entry once it holds more than its size.
 */
public class LRUCache {

    private final Map<Object, Object> entries;

    public LRUCache() {
        this(1000);
    }

    public LRUCache(final int maximumSize) {
        entries = new LinkedHashMap<Object, Object>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
                return size() > maximumSize;
            }
        };
    }

    public synchronized Object get(Object key) {
        return entries.get(key);
    }

    public synchronized Object put(Object key, Object value) {
        return entries.put(key, value);
    }

    public synchronized Object remove(Object key) {
        return entries.remove(key);
    }

    public synchronized int size() {
        return entries.size();
    }

    /**
     * A new list of the cached values; changing it leaves the cache as it is.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public synchronized List getAll() {
        return new ArrayList<Object>(entries.values());
    }
}
