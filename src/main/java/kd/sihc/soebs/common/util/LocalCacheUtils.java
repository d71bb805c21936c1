/*
 * One process-wide key-value cache; createCache always returns that same instance, so every caller
 * sees every other caller's entries.
 */
package kd.sihc.soebs.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 本地缓存：同一进程内共享，取出的值保持放入时的类型
 */
public final class LocalCacheUtils {

    private static final LocalCache CACHE = new LocalCache();

    private LocalCacheUtils() {
    }

    public static LocalCache createCache() {
        return CACHE;
    }

    /**
     * 键值缓存
     */
    public static final class LocalCache {

        /**
         * ConcurrentHashMap rejects nulls, so put with a null key or value, or get with a null
         * key, throws NullPointerException.
         */
        private final Map<String, Object> values = new ConcurrentHashMap<>();

        public void put(String key, Object value) {
            values.put(key, value);
        }

        public Object get(String key) {
            return values.get(key);
        }
    }
}
