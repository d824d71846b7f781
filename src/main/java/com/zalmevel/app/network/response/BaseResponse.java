package com.zalmevel.app.network.response;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * The common server reply {"code":200,"status":true,"msg":"","data":...}. Callers create an
 * anonymous subclass, e.g. {@code new BaseResponse<WelcomeInfo>() {}}, so that getType() can
 * tell the type of data.
 */
public class BaseResponse<T> {
    private int code;
    private boolean status;
    private String msg;
    private String message;
    private T data;

    /**
     * The type argument given by the anonymous subclass, or Object when there is none.
     */
    public Type getType() {
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            return ((ParameterizedType) superclass).getActualTypeArguments()[0];
        }
        return Object.class;
    }

    public int getCode() {
        return code;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
