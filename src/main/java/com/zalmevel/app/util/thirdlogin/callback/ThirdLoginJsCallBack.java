package com.zalmevel.app.util.thirdlogin.callback;

/**
 * Hands third-party account data back to a web page.
 */
public interface ThirdLoginJsCallBack {

    /**
     * @param result the data as JSON text
     */
    void onCallBack(String result);
}
