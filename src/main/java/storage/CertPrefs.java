package storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Preferences of the mobile certificate module: the certificate password (kept only as a
 * SHA-256 hash) and the time of the last successful password check.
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
        prefs(context).edit().putString(KEY_PWD, hash(password)).apply();
    }

    public static boolean checkCertPwd(Context context, String password) {
        String stored = getCertPwd(context);
        return !stored.isEmpty() && stored.equals(hash(password));
    }

    public static void saveCheckTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_CHECK_TIME, time).apply();
    }

    public static long getCheckTime(Context context) {
        return context == null ? 0 : prefs(context).getLong(KEY_CHECK_TIME, 0);
    }

    static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((password == null ? "" : password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
