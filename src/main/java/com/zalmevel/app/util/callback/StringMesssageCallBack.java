package com.zalmevel.app.util.callback;

/**
 * Receives a common phrase the user picked.
 */
public interface StringMesssageCallBack {

    void getCommonMessage(String content);
}
