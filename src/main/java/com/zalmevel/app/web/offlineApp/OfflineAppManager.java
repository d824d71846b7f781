package com.zalmevel.app.web.offlineApp;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.callback.OfflineAppInitCallback;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.utils.Utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The base offline apps (login page, user picker, person cards...) from the server's base package
 * data: an object keyed by app name, e.g. {@code {"login": {"id": "1", "link_url": "/h5/login"},
 * "select": {...}, "card": {...}}}. The last data received is kept in the cache, so the apps can
 * be opened before the server answers again.
 */
public class OfflineAppManager {
    private static final String TAG = "OfflineAppManager";
    private static final String KEY_BASE_OFFLINE_APP = "KEY_BASE_OFFLINE_APP";

    private Application mApplication;
    private final Map<String, OfflineApp> mApps = new HashMap<>();

    private OfflineAppManager() {
    }

    private static class Holder {
        private static final OfflineAppManager INSTANCE = new OfflineAppManager();
    }

    public static OfflineAppManager getInstance() {
        return Holder.INSTANCE;
    }

    public void initApplication(Application application) {
        this.mApplication = application;
    }

    public Application getApplication() {
        return mApplication;
    }

    /**
     * Takes the base package data the server sent, keeps it and makes its apps available.
     */
    public void initBaseData(JSONObject data, Context context, OfflineAppInitCallback callback) {
        if (data == null || data.length() == 0) {
            if (callback != null) {
                callback.onFail("empty offline app data");
            }
            return;
        }
        synchronized (mApps) {
            parse(data);
        }
        AppCacheUtils.putString(KEY_BASE_OFFLINE_APP, data.toString());
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * Loads the base package data kept from the last time the server sent it.
     */
    public void getSaveBaseOffineApp(Context context, OfflineAppInitCallback callback) {
        String saved = AppCacheUtils.get(KEY_BASE_OFFLINE_APP, "");
        if (TextUtils.isEmpty(saved)) {
            if (callback != null) {
                callback.onFail("no saved offline app");
            }
            return;
        }
        try {
            JSONObject data = new JSONObject(saved);
            synchronized (mApps) {
                parse(data);
            }
        } catch (Exception e) {
            AppLog.e(TAG, "bad saved offline app data", e);
            if (callback != null) {
                callback.onFail(String.valueOf(e.getMessage()));
            }
            return;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    private void parse(JSONObject data) {
        mApps.clear();
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject app = data.optJSONObject(key);
            if (app != null) {
                mApps.put(key, OfflineApp.build(app));
            }
        }
    }

    /**
     * Gives the url of a base app, e.g. the login page.
     */
    public void openBaseApp(OfflineAppType type, OpenCallback callback) {
        open(type == null ? null : type.name(), callback);
    }

    /**
     * Same as {@link #openBaseApp(OfflineAppType, OpenCallback)}; the page opened for the message
     * gets it from its caller.
     */
    public void openBaseApp(MsgObject msgObject, OfflineAppType type, OpenCallback callback) {
        openBaseApp(type, callback);
    }

    /**
     * With isLocalH5 the page comes from the app's bundled package, so the caller is answered even
     * when no offline app of that type was downloaded.
     */
    public void openBaseApp(MsgObject msgObject, OfflineAppType type, OpenCallback callback, boolean isLocalH5) {
        if (isLocalH5 && callback != null) {
            callback.onSuccess("file:///android_asset/react/index.html");
            return;
        }
        openBaseApp(msgObject, type, callback);
    }

    /**
     * Gives the url of the person card app (base app "card") for the person of that user id.
     */
    public void openCardApp(String pkg, final OpenCallback callback) {
        openBaseApp(OfflineAppType.card, callback == null ? null : new OpenCallback() {
            @Override
            public void onSuccess(String url) {
                callback.onSuccess(url + (url.contains("?") ? "&" : "?") + "uid=" + pkg);
            }

            @Override
            public void onFail(String msg) {
                callback.onFail(msg);
            }
        });
    }

    private void open(String name, OpenCallback callback) {
        OfflineApp app;
        synchronized (mApps) {
            if (mApps.isEmpty()) {
                getSaveBaseOffineApp(mApplication, null);
            }
            app = name == null ? null : mApps.get(name);
        }
        deliver(app, name, callback);
    }

    private void deliver(OfflineApp app, String name, OpenCallback callback) {
        if (callback == null) {
            return;
        }
        if (OfflineApp.checkOfflineApp(app)) {
            callback.onSuccess(toUrl(app.getLink_url()));
        } else {
            callback.onFail("offline app not found: " + name);
        }
    }

    private static String toUrl(String link) {
        if (link.startsWith("http://") || link.startsWith("https://") || link.startsWith("file://")) {
            return link;
        }
        return Utils.formatUrl(link);
    }
}
