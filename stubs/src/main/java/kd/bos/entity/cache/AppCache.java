// Stand-in of the platform's application cache (kd.bos) for running the plugins here: one in-memory map per application, shared by all users.
package kd.bos.entity.cache;

import java.util.HashMap;
import java.util.Map;

public class AppCache {
    private static final Map<String, Map<String, Object>> CACHES = new HashMap<>();

    public static synchronized IAppCache get(String app) {
        Map<String, Object> cache = CACHES.computeIfAbsent(app, k -> new HashMap<>());
        return new IAppCache() {
            @Override
            public void put(String key, Object value) {
                synchronized (AppCache.class) {
                    cache.put(key, value);
                }
            }

            @Override
            public <T> T get(String key, Class<T> type) {
                synchronized (AppCache.class) {
                    return type.cast(cache.get(key));
                }
            }
        };
    }
}
