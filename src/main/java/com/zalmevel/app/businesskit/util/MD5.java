/*
 * Hashes a string with MD5 over its UTF-8 bytes and writes the 16-byte digest as 32 upper-case hex
 * characters; a null input is hashed as the empty string.
 */
package com.zalmevel.app.businesskit.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a string as 32 upper-case hex digits.
 */
public class MD5 {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public String getMD5ofStr(String input) {
        if (input == null) {
            input = "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // Each byte gives two characters, high nibble first; the mask drops the sign bits
                // the shift brings in, so byte 0xA7 becomes "A7".
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0F];
                out[i * 2 + 1] = HEX[digest[i] & 0x0F];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
