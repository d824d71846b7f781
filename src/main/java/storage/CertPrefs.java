/*
 * saveCertPwd draws a fresh 16-byte salt on every save and derives the hash from it. checkCertPwd
 * parses whichever format is stored and re-derives with the same salt, falling back to an unsalted
 * SHA-256 comparison for values without a colon. Both paths funnel through hex, so stored strings
 * are lowercase hex.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Preferences of the mobile certificate module: the certificate password (kept only as a salted
 * PBKDF2 hash, "salt:hash" in hex) and the time of the last successful password check.
 */
public final class CertPrefs {

    private static final String NAME = "qys_cert_prefs";
    private static final String KEY_PWD = "cert_pwd_hash";
    private static final String KEY_CHECK_TIME = "cert_pwd_check_time";

    private CertPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored password hash, empty when no password was set
     */
    public static String getCertPwd(Context context) {
        return prefs(context).getString(KEY_PWD, "");
    }

    public static void saveCertPwd(Context context, String password) {
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        // With a 16-byte salt and a 256-bit key, the stored value is 32 hex characters, a colon,
        // then 64 hex characters.
        prefs(context).edit().putString(KEY_PWD, hex(salt) + ":" + derive(password, salt)).apply();
    }

    public static boolean checkCertPwd(Context context, String password) {
        String stored = getCertPwd(context);
        int colon = stored.indexOf(':');
        // An empty store has no colon either, so it returns false rather than matching any
        // password.
        if (colon < 0) {
            // a plain SHA-256 hash, as passwords were kept before they were salted
            return !stored.isEmpty() && stored.equals(hash(password));
        }
        // The salt length is half the hex digits before the colon: a colon at index 32 gives 16
        // bytes, each read from two digits.
        byte[] salt = new byte[colon / 2];
        for (int i = 0; i < salt.length; i++) {
            salt[i] = (byte) Integer.parseInt(stored.substring(2 * i, 2 * i + 2), 16);
        }
        return stored.substring(colon + 1).equals(derive(password, salt));
    }

    public static void saveCheckTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_CHECK_TIME, time).apply();
    }

    public static long getCheckTime(Context context) {
        // A null context reads as 0, the same as never checked.
        return context == null ? 0 : prefs(context).getLong(KEY_CHECK_TIME, 0);
    }

    static String hash(String password) {
        try {
            return hex(MessageDigest.getInstance("SHA-256")
                    .digest((password == null ? "" : password).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String derive(String password, byte[] salt) {
        try {
            // Runs 10000 iterations of HMAC-SHA1 producing 256 bits; a null password is derived as
            // the empty string, as in hash.
            PBEKeySpec spec = new PBEKeySpec((password == null ? "" : password).toCharArray(), salt, 10000, 256);
            return hex(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Each byte becomes two lowercase digits, so byte -1 gives "ff" and byte 10 gives
            // "0a".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
