package com.zalmevel.app.network.weboffline;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.blankj.utilcode.util.ZipUtils;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.callback.FileCallBack;
import com.zalmevel.app.network.callback.JSONCallback;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.log.AppLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/**
 * Keeps the offline web resources up to date. The server lists them as
 * {"code":200,"data":[{"name":"...","version":"...","url":"..."}]}; each one whose version differs
 * from the one stored here is downloaded into the offline directory (a zip is unpacked into a
 * folder of its name) and its version stored.
 */
public class OfflineDataUtil {
    private static final String TAG = "OfflineDataUtil";
    /** Path on the app server of the resource list. */
    private static final String OFFLINE_RESOURCE_API = "/api/app/offline/resource/list";
    private static final String KEY_FILE_VERSION = "KEY_WEB_OFFLINE_FILE_VERSION";

    /**
     * Fetches the resource list (with hasLogin, also the resources that need a login) and
     * downloads what changed.
     */
    public static void requestAllLocalData(final Context context, boolean hasLogin) {
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        EmOkHttp.get().url(OFFLINE_RESOURCE_API)
                .addParams("login", String.valueOf(hasLogin))
                .build()
                .enqueue(new JSONCallback() {
                    @Override
                    public void onResponse(JSONObject response, int id) {
                        if (response == null || response.optInt("code") != 200) {
                            return;
                        }
                        JSONArray list = response.optJSONArray("data");
                        if (list == null) {
                            return;
                        }
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject item = list.optJSONObject(i);
                            if (item != null) {
                                updateResource(appContext, item.optString("name"), item.optString("version"), item.optString("url"));
                            }
                        }
                    }

                    @Override
                    public void onError(NetException e) {
                        AppLog.e(TAG, "resource list: " + e.getMessage());
                    }
                });
    }

    /**
     * The periodic check while the user is logged in.
     */
    public static void requestVersionData(Context context) {
        requestAllLocalData(context, true);
    }

    /**
     * Forgets the stored versions, so that the next check downloads every resource again.
     */
    public static void clearFileVision() {
        AppCacheUtils.putString(KEY_FILE_VERSION, "");
    }

    private static void updateResource(Context context, final String name, final String version, String url) {
        // a name is one plain file name, never a path
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(url) || !name.equals(new File(name).getName())
                || ".".equals(name) || "..".equals(name)) {
            return;
        }
        if (!TextUtils.isEmpty(version) && version.equals(storedVersions().optString(name))) {
            return;
        }
        final File baseDir = new File(Environment.getExternalStorageDirectory(), OfflineLineUtil.getBaseDir(context));
        EmOkHttp.get().url(url).build().enqueue(new FileCallBack(baseDir.getAbsolutePath(), name) {
            @Override
            public void onResponse(File file, int id) {
                try {
                    if (file.getName().toLowerCase().endsWith(".zip")) {
                        String folder = file.getName().substring(0, file.getName().length() - 4);
                        ZipUtils.unzipFile(file, new File(baseDir, folder));
                        file.delete();
                    }
                    storeVersion(name, version);
                } catch (Exception e) {
                    AppLog.e(TAG, "unpack " + name + ": " + e.getMessage());
                }
            }

            @Override
            public void onError(NetException e) {
                AppLog.e(TAG, "download " + name + ": " + e.getMessage());
            }
        });
    }

    private static JSONObject storedVersions() {
        try {
            String stored = AppCacheUtils.get(KEY_FILE_VERSION, "");
            return TextUtils.isEmpty(stored) ? new JSONObject() : new JSONObject(stored);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static synchronized void storeVersion(String name, String version) {
        try {
            JSONObject versions = storedVersions();
            versions.put(name, version);
            AppCacheUtils.putString(KEY_FILE_VERSION, versions.toString());
        } catch (Exception e) {
            AppLog.e(TAG, "store version: " + e.getMessage());
        }
    }
}
