package com.jaltenia.sdk.mobilecert.util.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jaltenia.sdk.mobilecert.QYSMobileCertManager;
import com.jaltenia.sdk.mobilecert.net.model.type.CertApplyType;
import com.jaltenia.sdk.mobilecert.ui.QCommonWebView;

import storage.CertPrefs;

/**
 * Entry helpers of the mobile certificate module.
 */
public final class QYSQrCodeHelp {

    /** A password check stays valid this long, in milliseconds. */
    public static final long PWD_CHECK_VALID_MILLIS = 10 * 60 * 1000L;

    /** H5 page for applying for a mobile certificate, relative to the certificate server. */
    public static final String APPLY_PATH = "h5/mobileCert/apply";

    private QYSQrCodeHelp() {
    }

    /**
     * @return true when the certificate password was checked less than
     * {@link #PWD_CHECK_VALID_MILLIS} ago, so it need not be asked again
     */
    public static boolean ignoreCheckCertPwd(Context context) {
        long last = CertPrefs.getCheckTime(context);
        long now = System.currentTimeMillis();
        return last > 0 && now >= last && now - last < PWD_CHECK_VALID_MILLIS;
    }

    /**
     * Opens the certificate application page for a personal or an enterprise certificate.
     */
    public static void jumpToApplyMobileCertByH5(Activity activity, CertApplyType type) {
        String server = QYSMobileCertManager.getServerUrl();
        if (activity == null || TextUtils.isEmpty(server)) {
            return;
        }
        String base = server.endsWith("/") ? server : server + "/";
        String url = Uri.parse(base + APPLY_PATH).buildUpon()
                .appendQueryParameter("applyType", (type == null ? CertApplyType.PERSONAL : type).name())
                .build().toString();
        Intent intent = new Intent(activity, QCommonWebView.class);
        intent.putExtra(QCommonWebView.EXTRA_URL, url);
        intent.putExtra(QCommonWebView.EXTRA_TITLE, "");
        activity.startActivity(intent);
    }
}
