package com.elnevel.impl;

public interface QysReadSealListener {

    /**
     * @param sealImage the seal image as Base64
     */
    void onReadSuccess(String sealImage, String width, String height);

    void onReadFaild(String code, String msg);
}
