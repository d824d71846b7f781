package com.zalmevel.app.imlib.module.client.result;

/**
 * Plain reply of the app server: code (200 = success) and message.
 */
public class BaseResult {

    private int code;
    private String msg;
}
