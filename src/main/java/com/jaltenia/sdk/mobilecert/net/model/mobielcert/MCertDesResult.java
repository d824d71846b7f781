package com.jaltenia.sdk.mobilecert.net.model.mobielcert;

/**
 * Result of an encryption or decryption ({@code getDesResult}). While the server is still
 * working, {@code status} is TO_BE_SIGN or SIGNING.
 */
public class MCertDesResult {

    public String status;
    public boolean result;
    public String failReason;

    public boolean isFinished() {
        CertSignStatusEnum s = CertSignStatusEnum.from(status);
        if (s == null) {
            return result || (failReason != null && !failReason.isEmpty());
        }
        return s != CertSignStatusEnum.TO_BE_SIGN && s != CertSignStatusEnum.SIGNING;
    }
}
