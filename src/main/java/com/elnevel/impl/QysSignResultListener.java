package com.elnevel.impl;

public interface QysSignResultListener {

    /**
     * @param retryCount the PIN tries left, when the failure was a wrong PIN
     */
    void onSignError(String code, String msg, String... retryCount);

    void onSignResult(String signResult);
}
