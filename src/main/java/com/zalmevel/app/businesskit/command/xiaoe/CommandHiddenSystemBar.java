/*
 * Handles the "hiddenSystemBar" web-bridge command by marking home-tab menu items so the main
 * screen's bottom bar is hidden. It only acts when the foreground activity is MainActivity. If the
 * selected tab hosts an offline app with a link, that tab is flagged and the bar is hidden at
 * once. Otherwise every item whose link equals this web view's URL is flagged, without hiding the
 * bar now. A success object is then sent back through the callback.
 */
package com.zalmevel.app.businesskit.command.xiaoe;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.businesskit.module.main.MainActivity;
import com.zalmevel.app.businesskit.module.main.model.HomePageMenuItem;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.web.R;
import com.zalmevel.app.web.webviewprocess.command.WebProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;
import com.zalmevel.app.web.webviewprocess.view.CustomWebView;

import java.util.List;

import org.json.JSONObject;

/**
 * Description: 隐藏主页面底部栏驱动
 */

public class CommandHiddenSystemBar implements WebProCommand {

    @Override
    public void execute(FragmentActivity activity, View rootView, JSONObject dataJson,
                        CallBackFunction dataCallBack) throws Exception {
        try {
            AppLog.i("JS_LOG_TAG", "CommandHiddenSystemBar");
            CustomWebView webView = rootView.findViewById(R.id.webview);
            // The foreground activity comes from the app-wide activity manager, not from the
            // FragmentActivity argument, so the command only takes effect when MainActivity is on
            // top.
            Activity topActivity = AppActivityManager.getInstance().getCurrentActivity();
            if (topActivity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) topActivity;
                HomePageMenuItem currentItem = mainActivity.getCurrentIndexItem();
                // Only a selected item with an offline app and a non-empty link_url counts as the
                // current page; an item with no offline app, or an empty link, falls through to
                // the scan below.
                if (currentItem != null && currentItem.offlineApp != null && !TextUtils.isEmpty(
                        currentItem.offlineApp.getLink_url())) {
                    currentItem.isHideBottomBar = true;
                    mainActivity.hideBottomNavigationView();
                } else {
                    List<HomePageMenuItem> homePageMenuItems = mainActivity.getHomePageMenuItems();
                    // With three items where only the second has a link_url equal to
                    // webView.getUrl(), only the second gets isHideBottomBar = true. Null items,
                    // items with no offline app and items with an empty link are skipped, and
                    // nothing is hidden now.
                    for (int i = 0; i < homePageMenuItems.size(); i++) {
                        HomePageMenuItem homePageMenuItem = homePageMenuItems.get(i);
                        if (homePageMenuItem != null && homePageMenuItem.offlineApp != null
                                && !TextUtils.isEmpty(
                                homePageMenuItem.offlineApp.getLink_url())) {
                            if (homePageMenuItem.offlineApp.getLink_url().equals(webView.getUrl())) {
                                homePageMenuItem.isHideBottomBar = true;
                            }
                        }
                    }

                }
            }
            // Success is reported whether or not MainActivity was on top; if an exception is
            // thrown earlier, it is printed and no callback is made.
            JSONObject jsonObject = AppJsonUtils.getSuccessObject();
            dataCallBack.onCallBack(jsonObject.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public String name() {
        return "hiddenSystemBar";
    }
}
