package com.zalmevel.app.util.callback;

/**
 * Success value of type T or failure of type E.
 */
public interface CommonCallback<T, E> {

    void onSuccess(T data);

    void onFail(E error);
}
