package com.zalmevel.app.util.authorization.crypto;

import android.text.TextUtils;
import android.util.Base64;

import com.zalmevel.app.util.log.AppLog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA decryption of server data (private deployment settings).
 */
public class AuthorizationCrypto {
    private static final String TAG = "AuthorizationCrypto";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private AuthorizationCrypto() {
    }

    /**
     * Decrypts base64 data with a base64 PKCS#8 private key, block by block (the block size is the
     * key's modulus length). Returns the UTF-8 text, or null when the key or data is bad.
     */
    public static String rsaDecrypt(String privateKeyBase64, String dataBase64) {
        if (TextUtils.isEmpty(privateKeyBase64) || TextUtils.isEmpty(dataBase64)) {
            return null;
        }
        try {
            byte[] keyBytes = Base64.decode(privateKeyBase64, Base64.DEFAULT);
            RSAPrivateKey key = (RSAPrivateKey) KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
            int block = (key.getModulus().bitLength() + 7) / 8;
            byte[] data = Base64.decode(dataBase64, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += block) {
                out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            AppLog.e(TAG, "rsaDecrypt: " + e.getMessage());
            return null;
        }
    }
}
