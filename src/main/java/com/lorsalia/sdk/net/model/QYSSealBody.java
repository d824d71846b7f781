/*
 * A generic reply wrapper filled by Gson; T is fixed by the TypeToken the reply is parsed with.
 */
package com.lorsalia.sdk.net.model;

import java.io.Serializable;

/**
 * A reply of the seal server: {"code":0,"message":"...","result":{...}}; code 0 is success.
 */
public class QYSSealBody<T> implements Serializable {

    private int code;
    private String message;
    private T result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    /**
     * A reply without a code field keeps the int default 0 and so counts as success.
     */
    public boolean isSuccess() {
        return code == 0;
    }
}
