package com.zalmevel.app.util.encrpty;

import java.nio.charset.StandardCharsets;

/**
 * Cipher settings of {@link AppEncrptyUtils}.
 */
public class EncrptyKeys {

    /** DES-CBC initialisation vector (8 bytes). Placeholder, like the DES key in AppEncrptyUtils. */
    public static final byte[] iv = "YOUR_IV8".getBytes(StandardCharsets.UTF_8);

    private EncrptyKeys() {
    }

    public enum TransformationType {
        TRAN_ENCRPTY_DES_CBC("DES/CBC/PKCS5Padding"),
        TRAN_ENCRPTY_DES_ECB("DES/ECB/PKCS5Padding");

        private final String tranfrmation;

        TransformationType(String tranfrmation) {
            this.tranfrmation = tranfrmation;
        }

        public String getTranfrmation() {
            return tranfrmation;
        }
    }
}
