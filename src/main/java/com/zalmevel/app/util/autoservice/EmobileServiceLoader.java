/*
 * Looks up the implementation of a service interface through java.util.ServiceLoader and keeps it
 * in a process-wide map, so later loads of that interface return the same instance. load reads the
 * map; on a miss it locks, reads again and calls find, which returns the first provider that can
 * be created.
 */
package com.zalmevel.app.util.autoservice;

import com.zalmevel.app.util.log.AppLog;

import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds the implementation registered for a service interface (with @AutoService or a
 * META-INF/services entry). Implementations are created once and then shared.
 */
public final class EmobileServiceLoader {
    private static final String TAG = "EmobileServiceLoader";
    /**
     * Marks an interface that has no usable implementation: ConcurrentHashMap takes no null
     * values, and the marker keeps find from running again for that interface.
     */
    private static final Object NONE = new Object();
    private static final Map<Class<?>, Object> CACHE = new ConcurrentHashMap<>();

    private EmobileServiceLoader() {
    }

    /**
     * @return the registered implementation of {@code clazz}, or null when there is none
     */
    @SuppressWarnings("unchecked")
    public static <T> T load(Class<T> clazz) {
        if (clazz == null) {
            return null;
        }
        Object cached = CACHE.get(clazz);
        if (cached == null) {
            synchronized (CACHE) {
                cached = CACHE.get(clazz);
                if (cached == null) {
                    cached = find(clazz);
                    CACHE.put(clazz, cached == null ? NONE : cached);
                }
            }
        }
        return cached == NONE ? null : (T) cached;
    }

    private static <T> T find(Class<T> clazz) {
        ClassLoader loader = clazz.getClassLoader();
        if (loader == null) {
            // Interfaces from the bootstrap loader report a null class loader, so this class's own
            // loader is searched instead.
            loader = EmobileServiceLoader.class.getClassLoader();
        }
        try {
            Iterator<T> iterator = ServiceLoader.load(clazz, loader).iterator();
            while (iterator.hasNext()) {
                try {
                    // A provider that fails to instantiate is logged, and the loop moves on to the
                    // next registered one.
                    return iterator.next();
                } catch (Throwable e) {
                    AppLog.e(TAG, "can not create implementation of " + clazz.getName(), e);
                }
            }
        } catch (Throwable e) {
            AppLog.e(TAG, "can not load implementation of " + clazz.getName(), e);
        }
        return null;
    }
}
