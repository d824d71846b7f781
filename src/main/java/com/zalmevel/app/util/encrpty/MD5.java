/*
 * Hashes text with MD5 and returns the 16-byte digest as 32 upper-case hex characters; null is
 * hashed as empty text.
 */
package com.zalmevel.app.util.encrpty;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest as upper-case hex.
 */
public class MD5 {

    public String getMD5ofStr(String text) {
        if (text == null) {
            text = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking makes each byte 0..255, so byte -1 prints as FF and 10 prints as 0A.
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
