package com.zalmevel.app.web.offlineApp;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One H5 app as the server describes it: {@code {"id": "...", "link_url": "..."}}. It travels to the
 * web page in a Bundle under "offline_app".
 */
public class OfflineApp implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String link_url;

    public static OfflineApp build(JSONObject json) {
        OfflineApp app = new OfflineApp();
        if (json != null) {
            app.id = json.optString("id", "");
            app.link_url = json.optString("link_url", "");
        }
        return app;
    }

    /**
     * @return whether the app can be opened: it exists and has a link
     */
    public static boolean checkOfflineApp(OfflineApp offlineApp) {
        return offlineApp != null && !TextUtils.isEmpty(offlineApp.getLink_url());
    }

    public String getId() {
        return id;
    }

    public String getLink_url() {
        return link_url;
    }
}
