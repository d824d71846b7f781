package com.zalmevel.app.web.autoservice;

import android.app.Activity;

import com.zalmevel.app.util.autoservice.IWebViewService;
import com.zalmevel.app.web.WebViewActivity;

/**
 * Opens a url in the in-app browser for modules that can't reach the web module directly.
 */
public class IWebViewServiceImp implements IWebViewService {

    @Override
    public void startWebViewActivity(Activity activity, String url) {
        if (activity == null) {
            return;
        }
        WebViewActivity.launch(activity, url);
    }
}
