package com.jaltenia.sdk.mobilecert.net.model.type;

/**
 * Who a mobile certificate is issued to.
 */
public enum CertApplyType {
    PERSONAL,
    ENTERPRISE;

    /**
     * @return the type named by the server (case-insensitive), or null
     */
    public static CertApplyType from(String name) {
        if (name != null) {
            for (CertApplyType type : values()) {
                if (type.name().equalsIgnoreCase(name.trim())) {
                    return type;
                }
            }
        }
        return null;
    }
}
