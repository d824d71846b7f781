package com.zalmevel.app.util.thirdlogin.callback;

/**
 * Result of a WeChat payment.
 */
public interface WeChatPayCallBack {

    /**
     * @param errorCode the WeChat pay result code (0 = paid, -1 = failed, -2 = cancelled)
     */
    void onPaySuccess(int errorCode, String msg);
}
