package com.zalmevel.app.imlib.callback;

import com.zalmevel.app.imlib.model.ErrorMsg;

/**
 * Result of an IM request that answers with one value.
 */
public abstract class ResultCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onError(ErrorMsg errorMsg);
}
