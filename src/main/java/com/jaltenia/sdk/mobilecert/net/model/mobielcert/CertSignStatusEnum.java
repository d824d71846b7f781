package com.jaltenia.sdk.mobilecert.net.model.mobielcert;

/**
 * Status of a signing or encryption authorisation, as the server names it
 * ({@code mobileSignStatus}).
 */
public enum CertSignStatusEnum {
    /** Waiting for the user to authorise. */
    TO_BE_SIGN("待授权"),
    /** Authorised, the server is signing. */
    SIGNING("签署中"),
    /** Done. */
    FINISHED("签署已完成"),
    /** The user closed the authorisation. */
    AUTHORIZE_CLOSE("授权已关闭"),
    /** The authorisation was not given in time. */
    AUTHORIZE_TIMEOUT("授权已超时"),
    /** The QR code (request) is no longer valid. */
    QR_INVALID("二维码已失效");

    /** Text shown to the user. */
    public final String desc;

    CertSignStatusEnum(String desc) {
        this.desc = desc;
    }

    /**
     * @return the status named by the server, or null
     */
    public static CertSignStatusEnum from(String name) {
        if (name != null) {
            for (CertSignStatusEnum s : values()) {
                if (s.name().equalsIgnoreCase(name.trim())) {
                    return s;
                }
            }
        }
        return null;
    }
}
