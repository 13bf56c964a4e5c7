/*
 * The whole get is synchronized, so the loader runs under the map lock and a slow load blocks
 * callers asking for other keys.
 */
package com.ai.aif.csf.common.container;

import com.ai.aif.csf.common.exception.CsfException;

import java.util.HashMap;
import java.util.Map;

/**
 * 懒加载缓存：每个 key 第一次访问时由 loader 加载一次，线程安全
 */
public class LazyLoadCacheMap<K, V> {

    private final Map<K, V> cache = new HashMap<K, V>();

    private final IValueLoader<K, V> loader;

    public LazyLoadCacheMap(IValueLoader<K, V> loader) {
        this.loader = loader;
    }

    public synchronized V get(K key) throws CsfException {
        // Uses containsKey rather than a null check, so a null loaded value is cached too; if the
        // loader throws, nothing is stored and the next get retries.
        if (!cache.containsKey(key)) {
            cache.put(key, loader.loadByKey(key));
        }
        return cache.get(key);
    }

    public interface IValueLoader<K, V> {
        V loadByKey(K k) throws CsfException;
    }
}
