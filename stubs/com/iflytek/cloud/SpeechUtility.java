// Stand-in for the iFlytek MSC speech SDK (Msc.jar), which no public registry serves.
// The process-wide utility made with the app's key ("appid=..."); this machine has no iFlytek
// service, so the key is only kept.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private static SpeechUtility utility;
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility(params);
        }
        return utility;
    }

    public static SpeechUtility getUtility() {
        return utility;
    }
}
