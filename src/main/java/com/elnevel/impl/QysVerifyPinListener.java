package com.elnevel.impl;

public interface QysVerifyPinListener {

    void onVerifySuccess();

    /**
     * @param retryCount the PIN tries left
     */
    void onVerifyFaild(String code, String msg, String... retryCount);
}
