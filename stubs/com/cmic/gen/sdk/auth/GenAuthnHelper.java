// Stand-in for the China Mobile (CMCC) one-tap login SDK (com.cmic.gen.sdk, not in any public registry).
// The operator sign-in service cannot be reached from here: loginAuth answers at once with a
// failure result ("resultCode" not "103000") saying the service is not available, and no auth page
// is shown.
package com.cmic.gen.sdk.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cmic.gen.sdk.view.GenAuthThemeConfig;
import com.cmic.gen.sdk.view.GenLoginPageInListener;

import org.json.JSONException;
import org.json.JSONObject;

public class GenAuthnHelper {

    public static final String CODE_NOT_AVAILABLE = "200025";
    private static GenAuthnHelper instance;
    private static boolean debugMode;
    private GenAuthThemeConfig themeConfig;
    private GenLoginPageInListener pageInListener;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static synchronized GenAuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new GenAuthnHelper();
        }
        return instance;
    }

    public void setPageInListener(GenLoginPageInListener listener) {
        this.pageInListener = listener;
    }

    public void setAuthThemeConfig(GenAuthThemeConfig config) {
        this.themeConfig = config;
    }

    public void loginAuth(String appId, String appKey, final GenTokenListener listener, final int requestCode) {
        final JSONObject result = new JSONObject();
        try {
            result.put("resultCode", CODE_NOT_AVAILABLE);
            result.put("desc", "CMCC quick login is not available");
        } catch (JSONException ignored) {
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onGetTokenComplete(requestCode, result));
        }
    }

    public void quitAuthActivity() {
    }

    public void delScrip() {
    }
}
