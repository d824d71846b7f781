package com.zalmevel.app.imlib.callback;

import com.zalmevel.app.imlib.model.ErrorMsg;

/**
 * Result of an IM request that carries no data.
 */
public abstract class Callback {

    public abstract void onSuccess();

    public abstract void onError(ErrorMsg errorMsg);
}
