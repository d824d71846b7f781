package com.zalmevel.app.web.webviewprocess.jsbridge;

/**
 * Reply channel of one bridge request: the command (or the page, for a native-to-page call) hands
 * its JSON result here.
 */
public interface CallBackFunction {

    void onCallBack(String json);
}
