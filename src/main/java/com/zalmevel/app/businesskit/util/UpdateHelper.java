/*
 * Checks the server for a newer app version and offers it in a dialog. The first checkUpdate
 * overload fetches the data object, caches it and passes it on. The second one filters that data
 * through hasNewVersion and either shows the dialog or ends the listener's flow at once. The
 * dialog's buttons either open the download or remember the put-off version. compareVersion orders
 * dotted version names for every check, both against the installed version and against the
 * server's floor.
 */
package com.zalmevel.app.businesskit.util;

import android.app.Activity;
import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.zalmevel.app.basekit.util.AppFragmentInterfaceManager;
import com.zalmevel.app.businesskit.file.fragment.FileDownLoadFragment;
import com.zalmevel.app.businesskit.util.dialog.NewVersionDialog;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.callback.JSONCallback;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.AppCommonParams.Config;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.file.download.FileDownLoadConfig;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.utils.Utils;

import org.json.JSONObject;

/**
 * The app update: asks the server for the latest version ({"version", "url", "updateLog",
 * "force"}), caches it (KEY_UPDATE_INFO) and offers it in the update dialog.
 */
public class UpdateHelper {

    private static final String TAG = "UpdateHelper";

    /** Path of the version check (relative to NewAPIConst.HOST). */
    static final String VERSION_CHECK_API = "/api/app/version/check";

    /**
     * Cache key of the version the user put off with the negative button; it is written only by
     * dialogs from an automatic check.
     */
    private static final String KEY_IGNORE_VERSION = "KEY_IGNORE_UPDATE_VERSION";

    /**
     * Holder idiom: the instance is created on the first getHelper call, and class initialisation
     * makes that creation thread-safe.
     */
    private static class Holder {
        private static final UpdateHelper INSTANCE = new UpdateHelper();
    }

    public static UpdateHelper getHelper() {
        return Holder.INSTANCE;
    }

    private UpdateHelper() {
    }

    /**
     * Fetches the latest version; the callback gets its data object.
     */
    public void checkUpdate(Activity activity, final JSONCallback callback) {
        EmOkHttp.get().url(VERSION_CHECK_API)
                .addParams("platform", "android")
                .addParams("version", AppUtils.getAppVersionName())
                .build().enqueue(new JSONCallback() {
                    @Override
                    public void onResponse(JSONObject response, int id) {
                        // A missing response or data object becomes an empty object, so the cache
                        // and the callback always get a non-null object; with no "version",
                        // hasNewVersion then yields false.
                        JSONObject data = response == null ? null : response.optJSONObject("data");
                        if (data == null) {
                            data = new JSONObject();
                        }
                        AppCacheUtils.putString(CacheType.SERVER_KEY, "KEY_UPDATE_INFO", data.toString());
                        if (callback != null) {
                            callback.onResponse(data, id);
                        }
                    }

                    @Override
                    public void onError(NetException e) {
                        AppLog.e(TAG, "checkUpdate: " + e);
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }
                });
    }

    /**
     * Fetches the latest version and offers it when it is newer.
     *
     * @param isMainAutoCheck the check the main screen makes by itself: a version the user put
     *                        off is not offered again
     */
    public void checkUpdate(final Activity activity, final GetNewVersionHelper.VersionDialogListener listener,
                            final boolean isMainAutoCheck) {
        checkUpdate(activity, new JSONCallback() {
            @Override
            public void onResponse(JSONObject data, int id) {
                // A manual check (isMainAutoCheck false) counts put-off versions and skips the
                // server floor; an automatic check does the reverse. When the dialog shows, onEnd
                // comes from its button handlers instead of here.
                if (activity != null && !activity.isFinishing() && hasNewVersion(data, !isMainAutoCheck, isMainAutoCheck)) {
                    showDialog(activity, data, isMainAutoCheck, listener);
                } else if (listener != null) {
                    listener.onEnd();
                }
            }

            @Override
            public void onError(NetException e) {
                if (listener != null) {
                    listener.onEnd();
                }
            }
        });
    }

    /**
     * Counts put-off versions and skips the server floor, so only "is it newer than the installed
     * app" decides.
     */
    public boolean hasNewVersion(JSONObject data) {
        return hasNewVersion(data, true, false);
    }

    /**
     * @param includeIgnored whether a version the user put off counts
     * @param isAutoCheck    whether the server's "ignore updates up to" version applies
     * @return whether data names a version newer than this app
     */
    public boolean hasNewVersion(JSONObject data, boolean includeIgnored, boolean isAutoCheck) {
        if (data == null) {
            return false;
        }
        String version = data.optString("version", "");
        // For example, server "10.0.2" against installed "9.9" gives 1 and passes, while an equal
        // version gives 0 and stops here.
        if (TextUtils.isEmpty(version) || compareVersion(version, AppUtils.getAppVersionName()) <= 0) {
            return false;
        }
        // A put-off version is hidden only when it is not forced; a forced one is offered again
        // even after "later".
        if (!includeIgnored && version.equals(AppCacheUtils.get(CacheType.DEFAULT, KEY_IGNORE_VERSION, ""))
                && !data.optBoolean("force", false)) {
            return false;
        }
        // With a floor of "3.2", version "3.2" or "3.1.9" is not offered on an automatic check,
        // but "3.2.1" is.
        if (isAutoCheck && !TextUtils.isEmpty(Config.and_ignore_update_before)
                && compareVersion(version, Config.and_ignore_update_before) <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Offers the version of data in the update dialog.
     */
    public void dealWithData(Activity activity, JSONObject data, boolean isAutoCheck) {
        showDialog(activity, data, isAutoCheck, null);
    }

    private void showDialog(final Activity activity, final JSONObject data, final boolean isAutoCheck,
                            final GetNewVersionHelper.VersionDialogListener listener) {
        if (activity == null || activity.isFinishing() || data == null) {
            return;
        }
        final String version = data.optString("version", "");
        final boolean force = data.optBoolean("force", false);
        // A forced update makes the dialog non-cancellable and, below, gets no negative button, so
        // the positive button is the only choice offered.
        NewVersionDialog.Builder builder = new NewVersionDialog.Builder(activity)
                .setTitle(LanguageUtil.getTextFromId("40402", "发现新版本"))
                .setVersion(version)
                .setMessage(data.optString("message", ""))
                .setCanCancle(!force)
                .setPositiveButton(LanguageUtil.getTextFromId("40403", "立即更新"), (dialog, which) -> {
                    dialog.dismiss();
                    openDownload(activity, data.optString("url", ""), version);
                    if (listener != null) {
                        listener.onUpdate();
                        listener.onEnd();
                    }
                });
        String updateLog = data.optString("updateLog", "");
        if (!TextUtils.isEmpty(updateLog)) {
            builder.setUpdateLogUrl(Utils.formatUrl(updateLog));
        }
        if (!force) {
            // The put-off version is stored only for automatic checks, so a manual check never
            // hides later offers.
            builder.setNegativeButton(LanguageUtil.getTextFromId("40404", "以后再说"), (dialog, which) -> {
                dialog.dismiss();
                if (isAutoCheck) {
                    AppCacheUtils.putString(CacheType.DEFAULT, KEY_IGNORE_VERSION, version);
                }
                if (listener != null) {
                    listener.onIgnore();
                    listener.onEnd();
                }
            });
        }
        builder.create().show();
    }

    /** The release downloads on the app's download page (resumable, see FileDownLoadFragment), then opens. */
    private static void openDownload(Activity activity, String url, String version) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The download page is started without arguments after the config from getCleanInstance
        // has its URL, an APK name such as "MyApp_2.3.0.apk", and autoOpen set.
        FileDownLoadConfig config = FileDownLoadConfig.getCleanInstance();
        config.downLoadUrl = Utils.formatUrl(url);
        config.fileName = AppUtils.getAppName() + "_" + version + ".apk";
        config.autoOpen = 1;
        AppFragmentInterfaceManager.getInstance().startFragmentForResult(activity, FileDownLoadFragment.newInstance(), null);
    }

    /**
     * Compares dotted version names number by number ("10.0.2" > "9.9").
     */
    static int compareVersion(String a, String b) {
        // Parts are split on '.', '-' or '_', and missing trailing parts count as 0, so "1.2"
        // equals "1.2.0". A null name compares like an empty one.
        String[] pa = a == null ? new String[0] : a.trim().split("[.\\-_]");
        String[] pb = b == null ? new String[0] : b.trim().split("[.\\-_]");
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            long va = i < pa.length ? parse(pa[i]) : 0;
            long vb = i < pb.length ? parse(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Reads only the leading digits of a part, so "1beta" gives 1 and "rc1" gives 0. Digits too
     * long for a long also give 0.
     */
    private static long parse(String part) {
        StringBuilder digits = new StringBuilder();
        for (char c : part.toCharArray()) {
            if (!Character.isDigit(c)) {
                break;
            }
            digits.append(c);
        }
        try {
            return digits.length() == 0 ? 0 : Long.parseLong(digits.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
