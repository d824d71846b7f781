/*
 * Holds one seal read from a key. Two instances are equal when their file name and Base64 image
 * match, whatever their file length, and the hash uses the same two fields.
 */
package com.elnevel.bean;

import android.text.TextUtils;

/**
 * A seal image read from a UKey: the image as Base64, the seal file name on the key and the
 * file length.
 */
public class UkeyModel {

    private String sealBase64;
    private String sealFileName;
    private int sealFileLen;

    public void setSealModel(String sealBase64, String sealFileName) {
        this.sealBase64 = sealBase64;
        this.sealFileName = sealFileName;
    }

    public String getSealBase64() {
        return sealBase64;
    }

    public String getSealFileName() {
        return sealFileName;
    }

    public int getSealFileLen() {
        return sealFileLen;
    }

    public void setSealFileLen(int sealFileLen) {
        this.sealFileLen = sealFileLen;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UkeyModel)) {
            return false;
        }
        UkeyModel other = (UkeyModel) o;
        // TextUtils.equals counts two nulls as equal, so two models with neither field set compare
        // equal.
        return TextUtils.equals(sealFileName, other.sealFileName) && TextUtils.equals(sealBase64, other.sealBase64);
    }

    @Override
    public int hashCode() {
        int h = sealFileName == null ? 0 : sealFileName.hashCode();
        // Uses the same two fields as equals, so equal models hash alike; a null field counts as
        // 0.
        return 31 * h + (sealBase64 == null ? 0 : sealBase64.hashCode());
    }
}
