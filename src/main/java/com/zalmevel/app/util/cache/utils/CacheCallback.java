package com.zalmevel.app.util.cache.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Result of an asynchronous cache read. The value type is taken from the generic argument of the
 * (anonymous) subclass, e.g. {@code new CacheRespCallback<QuickLoginBean>(ctx) {...}}.
 */
public abstract class CacheCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onFail(String error);

    /** The type argument given for T by the first parameterised superclass, or String. */
    public Type getType() {
        Class<?> clazz = getClass();
        while (clazz != null && clazz != Object.class) {
            Type superType = clazz.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
                if (arg instanceof Class || arg instanceof ParameterizedType) {
                    return arg;
                }
            }
            clazz = clazz.getSuperclass();
        }
        return String.class;
    }
}
