/*
 * Thread-safe memoizing map: get returns the stored value for a key and runs the loader only on a
 * miss; a null loader result is not stored.
 */
package org.tellerix.avatar.core.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

/**
 * 线程安全的本地缓存，未命中时由 loader 加载并保存
 */
public class BaseCache<K, V> {

    private final Map<K, V> cache = new ConcurrentHashMap<>();

    public V get(K key, Supplier<V> loader) {
        return cache.computeIfAbsent(key, k -> loader.get());
    }
}
