package com.zalmevel.app.web.callback;

import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;

/**
 * Host of the commands of a bridge WebView: receives each call the page makes.
 */
public interface JSClickCallBack {

    /**
     * @param cmdName the command name the page called
     * @param args    the JSON string the page passed (may be empty)
     * @param callBack where the command's reply goes back to the page
     */
    void onJsClick(String cmdName, String args, CallBackFunction callBack);
}
