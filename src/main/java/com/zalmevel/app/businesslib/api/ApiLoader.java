package com.zalmevel.app.businesslib.api;

import com.zalmevel.app.util.log.AppLog;

/**
 * Creates the implementation of an optional module by class name: the module is in the build
 * only when its class is on the class path.
 */
final class ApiLoader {

    private static final String TAG = "ApiLoader";

    private ApiLoader() {
    }

    /**
     * @return a new instance of {@code className} as {@code type}, or null when the class is
     * missing or is no {@code type}
     */
    static <T> T create(String className, Class<T> type) {
        try {
            Class<?> clazz = Class.forName(className);
            if (!type.isAssignableFrom(clazz)) {
                AppLog.e(TAG, className + " is no " + type.getName());
                return null;
            }
            return type.cast(clazz.getDeclaredConstructor().newInstance());
        } catch (ClassNotFoundException e) {
            AppLog.i(TAG, "module not in this build: " + className);
        } catch (Exception e) {
            AppLog.e(TAG, "cannot create " + className, e);
        }
        return null;
    }
}
