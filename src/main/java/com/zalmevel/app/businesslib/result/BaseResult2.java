package com.zalmevel.app.businesslib.result;

/**
 * Plain reply of the app server: code (200 = success) and message.
 */
public class BaseResult2 {

    public static final int CODE_SUCCESS = 200;

    private int code;
    private String msg;

    /**
     * A failed result made on the client, for a request that was not sent.
     */
    public static BaseResult2 failed() {
        BaseResult2 result = new BaseResult2();
        result.code = -1;
        return result;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
