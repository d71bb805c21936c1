/*
 * Hands out one shared instance per service class, built on first request by its no-argument
 * constructor and kept for the life of the process.
 */
package kd.sihc.soebs.business.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 服务工厂：每个服务类一个共享实例
 */
public final class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private ServiceFactory() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> serviceClass) {
        // computeIfAbsent runs the constructor at most once per class; if construction fails, an
        // IllegalStateException naming the class is thrown and nothing is cached.
        return (T) SERVICES.computeIfAbsent(serviceClass, type -> {
            try {
                return type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("service " + type.getName(), e);
            }
        });
    }
}
