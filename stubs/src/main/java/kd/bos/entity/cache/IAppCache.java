// Stand-in of the platform's application cache (kd.bos) for running the plugins here.
package kd.bos.entity.cache;

public interface IAppCache {
    void put(String key, Object value);

    <T> T get(String key, Class<T> type);
}
