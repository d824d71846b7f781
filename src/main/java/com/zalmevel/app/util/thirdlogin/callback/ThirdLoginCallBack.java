package com.zalmevel.app.util.thirdlogin.callback;

/**
 * Result of signing in with a third-party account.
 */
public interface ThirdLoginCallBack {

    /**
     * @param code the authorisation code the third party issued
     */
    void onSuccess(String code);

    void onFail(String errorMsg);
}
