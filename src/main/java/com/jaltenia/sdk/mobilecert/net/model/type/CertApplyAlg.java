package com.jaltenia.sdk.mobilecert.net.model.type;

/**
 * Key algorithm of a mobile certificate; NULL until the order says which.
 */
public enum CertApplyAlg {
    NULL,
    RSA,
    SM2;

    /**
     * @return the algorithm named by the server (case-insensitive), or NULL
     */
    public static CertApplyAlg from(String name) {
        if (name != null) {
            for (CertApplyAlg alg : values()) {
                if (alg.name().equalsIgnoreCase(name.trim())) {
                    return alg;
                }
            }
        }
        return NULL;
    }
}
