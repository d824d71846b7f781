package com.zalmevel.maplocation.selectlocation.entity;

/**
 * Common envelope of the server's JSON answers: a status code and a message.
 */
public class BaseResult {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
