package com.zalmevel.app.imlib.callback;

import com.zalmevel.app.imlib.model.ErrorMsg;

import java.util.List;

/**
 * Result of a paged IM request: one page of items and the parser's paging flag.
 */
public abstract class PageResultCallback<T> {

    public abstract void onSuccess(List<T> data, boolean flag);

    public abstract void onError(ErrorMsg errorMsg);
}
