package com.zalmevel.app.util.autoservice;

import android.app.Activity;

/**
 * Opens the in-app browser.
 */
public interface IWebViewService {

    void startWebViewActivity(Activity activity, String url);
}
