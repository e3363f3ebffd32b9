/*
 * Stores each entry as its own memcached item under a prefixed key. A separate item holds an index
 * map from each key to the time it was last put. Writes change the item first and then update the
 * index under the lock taken by lockCacheMap. Size, membership, key listing and values all read
 * the index rather than memcached itself, and every call goes through the shared MemApi instance.
 */
package com.weldabex.framework.cache;

import com.google.common.collect.Maps;
import com.weldabex.cache.memcached.MemApi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class DangaMemcachedCache<K, V> implements Cache<K, V> {
    private String name;

    public MemApi getClient() {
        return MemApi.getInstance();
    }

    public DangaMemcachedCache(String name, MemApi client) {
        this.name = name;
    }

    /**
     * Builds a key namespaced by cache name, e.g. name "users" and key 42 give
     * "___cache.entity.users.42". The index itself lives at key "all.map" in the same space.
     */
    public String getCacheKey(Object key) {
        return "___cache.entity." + name + "." + String.valueOf(key);
    }


    /**
     * Returns the stored index, or on first use stores and returns a new empty concurrent map.
     */
    @SuppressWarnings("unchecked")
    protected Map<K, Long> getCacheMap() {
        String cacheName = this.getCacheKey("all.map");
        Map<K, Long> map = (Map<K, Long>) getClient().get(cacheName);
        if (map == null) {
            map = Maps.newConcurrentMap();
            getClient().set(cacheName, map);
        }
        return map;
    }

    protected void saveCacheMap(Map<K, Long> map) {
        getClient().replace(this.getCacheKey("all.map"), map);
    }

    /**
     * Takes the memcached lock that guards the index while it is read, changed and saved, trying
     * again while another writer holds it; gives the lock's key for release.
     */
    protected String lockCacheMap() {
        String lock = this.getCacheKey("all.map") + "_lock";
        while (!getClient().acquire(lock)) {
        }
        return lock;
    }

    @Override
    public V get(K key) {
        return (V) getClient().get(getCacheKey(key));
    }

    @Override
    public void put(K key, V value) {
        this.getClient().set(this.getCacheKey(key), value);
        // The value is written before the lock is taken, so for a moment a reader can find the
        // entry in memcached before the index lists it.
        String lock = lockCacheMap();
        try {
            Map<K, Long> map = getCacheMap();
            map.put(key, System.currentTimeMillis());
            this.saveCacheMap(map);
        } finally {
            getClient().release(lock);
        }
    }

    @Override
    public void clear() {
        String lock = lockCacheMap();
        try {
            Map<K, Long> map = getCacheMap();
            // Deletes each indexed entry, then empties and saves the index while the lock is still
            // held.
            for (K key : map.keySet()) {
                getClient().delete(this.getCacheKey(key));
            }
            map.clear();
            saveCacheMap(map);
        } finally {
            getClient().release(lock);
        }
    }

    @Override
    public void remove(K key) {
        getClient().delete(this.getCacheKey(key));
        String lock = lockCacheMap();
        try {
            Map<K, Long> map = getCacheMap();
            map.remove(key);
            saveCacheMap(map);
        } finally {
            getClient().release(lock);
        }
    }

    @Override
    public int getSize() {
        return this.getCacheMap().size();
    }

    @Override
    public boolean isIn(K key) {
        return this.getCacheMap().containsKey(key);
    }

    @Override
    public Collection<K> keys() {
        return this.getCacheMap().keySet();
    }

    @Override
    public Collection<V> values() {
        List<V> list = new ArrayList<V>();
        Map<K, Long> map = this.getCacheMap();
        // Index keys become strings and then full item keys, e.g. 42 becomes
        // "___cache.entity.users.42", so that one getMultiArray call fetches all of them.
        String[] keys = map.keySet().stream().map(String::valueOf).toArray(String[]::new);
        for (int i = 0; i < keys.length; i++) {
            keys[i] = getCacheKey(keys[i]);
        }
        if (keys != null && keys.length > 0) {
            Object[] objArray = this.getClient().getMultiArray(keys);
            if (objArray != null && objArray.length > 0) {
                for (Object object : objArray) {
                    list.add((V) object);
                }
            }
        }
        return list;
    }
}

/**
 * vim: set ts=4 sw=4 tw=120:
 */
