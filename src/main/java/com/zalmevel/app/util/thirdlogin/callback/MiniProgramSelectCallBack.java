package com.zalmevel.app.util.thirdlogin.callback;

/**
 * What a WeChat mini program returned to the app.
 */
public interface MiniProgramSelectCallBack {

    /**
     * @param result the WeChat result code (0 = success)
     * @param extMsg the data the mini program passed back
     */
    void onChooseMini(int result, String extMsg);
}
