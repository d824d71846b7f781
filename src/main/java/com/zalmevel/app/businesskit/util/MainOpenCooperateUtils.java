/*
 * Opens the calendar or memo create page in a web view, with the message JSON as the "visaInfo"
 * query parameter. Both public methods share one path, which does nothing when the text is empty
 * or no activity is at hand.
 */
package com.zalmevel.app.businesskit.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.activitymanager.AppActivityManager;

/**
 * Turns a chat message into an arrangement (calendar) or a memo: opens the cooperation module's
 * create page with the message (the JSON of WrapCooperateOpen) as parameter "visaInfo".
 */
public class MainOpenCooperateUtils {

    static final String ARRANGE_PAGE = "/mobile/calendar/create";
    static final String MEMO_PAGE = "/mobile/memo/create";

    private MainOpenCooperateUtils() {
    }

    public static void transformArrange(Context context, String visaInfo) {
        open(context, ARRANGE_PAGE, visaInfo);
    }

    public static void transformMemo(Context context, String visaInfo) {
        open(context, MEMO_PAGE, visaInfo);
    }

    private static void open(Context context, String page, String visaInfo) {
        if (TextUtils.isEmpty(visaInfo)) {
            return;
        }
        // A context that is not an activity falls back to the activity the activity manager
        // reports as current.
        Activity activity = context instanceof Activity ? (Activity) context
                : AppActivityManager.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }
        // appendQueryParameter encodes the JSON, so its quotes and braces survive in the URL.
        String url = Uri.parse(NewAPIConst.getLinkUrl(page)).buildUpon()
                .appendQueryParameter("visaInfo", visaInfo).build().toString();
        OfflineAppHelper.openWebView(activity, url);
    }
}
