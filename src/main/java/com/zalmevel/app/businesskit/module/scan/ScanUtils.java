/*
 * Static helpers around a decoded scan text. Two checks sort the text into a web address or a
 * numeric product code. Other helpers copy it to the clipboard or open a screen for it: the scan
 * result page in this app, another installed app, the dialer or a mail client. Each opener that
 * gets as far as building an intent hands it to start, which drops a null context and logs rather
 * than throws when no activity can take the intent.
 */
package com.zalmevel.app.businesskit.module.scan;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import com.zalmevel.app.util.log.AppLog;

import java.util.regex.Pattern;

/**
 * Helpers for scan results: classify the text, copy it, hand it to other apps.
 */
public class ScanUtils {

    private static final String TAG = "ScanUtils";

    /** EAN-8/EAN-13/UPC-A/UPC-E and similar numeric product barcodes. */
    private static final Pattern GOODS_PATTERN = Pattern.compile("^\\d{8}$|^\\d{12,14}$");

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String ALIPAY_SCAN_URI = "alipayqr://platformapi/startapp?saId=10000007";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String SCAN_RESULT_ACTIVITY = "com.zalmevel.app.businesskit.module.scan.ui.ScanResultActivity";

    public static boolean isUrl(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String lower = text.trim().toLowerCase();
        if (!(lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("www."))) {
            return false;
        }
        return Patterns.WEB_URL.matcher(text.trim()).find();
    }

    /**
     * The whole trimmed text must be 8 digits or 12 to 14 digits: "12345678" passes, while
     * "123456789" (9 digits) and "12345678A" fail.
     */
    public static boolean isGoods(String text) {
        return !TextUtils.isEmpty(text) && GOODS_PATTERN.matcher(text.trim()).matches();
    }

    /** Shows a decoded scan text on the scan result page; context may be null (current activity). */
    public static void dealScanResult(Context context, String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // With no context given, the application context is the fallback, and the current activity
        // takes its place when there is one.
        Context ctx = context;
        if (ctx == null) {
            ctx = com.zalmevel.app.util.UtilContext.getApp();
            Activity current = com.zalmevel.app.util.activitymanager.AppActivityManager.getInstance().getCurrentActivity();
            if (current != null) {
                ctx = current;
            }
        }
        if (ctx == null) {
            return;
        }
        // Opened by name, the way ScanResultActivity.launch(ctx, result, true) opens it.
        Intent intent = new Intent();
        intent.setClassName(ctx, SCAN_RESULT_ACTIVITY);
        intent.putExtra("EXTRA_SCAN_RESULT", result);
        intent.putExtra("EXTRA_IS_RECOGNIZE", true);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK; without it startActivity throws, which start would only log.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        start(ctx, intent);
    }

    public static void setClipboardData(Context context, String text) {
        if (context == null) {
            return;
        }
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        }
    }

    public static void openWechatScan(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(WECHAT_PACKAGE, "com.tencent.mm.ui.LauncherUI"));
        intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        start(context, intent);
    }

    public static void openAlipayScan(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ALIPAY_SCAN_URI));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(context, intent);
    }

    public static void openQQ(Context context) {
        if (context == null) {
            return;
        }
        // getLaunchIntentForPackage returns null when the package is absent or has no launcher
        // activity; that case is logged and nothing opens.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(QQ_PACKAGE);
        if (intent == null) {
            AppLog.i(TAG, "QQ is not installed");
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(context, intent);
    }

    public static void makePhoneCall(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        // ACTION_DIAL only fills in the number in the dialer; the call is not placed, so no call
        // permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(context, intent);
    }

    public static void clickEmail(Context context, String email) {
        if (TextUtils.isEmpty(email)) {
            return;
        }
        // Only the address is trimmed here; the phone number in makePhoneCall is passed as given.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email.trim()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            AppLog.e(TAG, "no app for " + intent + ": " + e.getMessage());
        }
    }
}
