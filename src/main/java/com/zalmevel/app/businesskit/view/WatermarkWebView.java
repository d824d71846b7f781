package com.zalmevel.app.businesskit.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.utils.EmLogFileUtils;
import com.zalmevel.app.web.webviewprocess.setting.WebViewDefaultSettings;
import com.zalmevel.app.web.webviewprocess.view.CustomWebView;

public class WatermarkWebView extends CustomWebView {

    public WatermarkWebView(Context context) {
        super(context);


        WebSettings webSettings = getSettings();
        webSettings.setUserAgentString(WebViewDefaultSettings.getSingleton().getUA(getSettings(), context));

        addJavascriptInterface(new WebViewFinishDo(), "showHtml");
    }

    /**
     * 判断水印URL的响应内容是否包含版权信息，包含时隐藏水印
     * @param content
     */
    private boolean isContainCopyRight(String content) {
        return !TextUtils.isEmpty(content) && (content.contains("Copyright") || content.contains("Acme Soft All Rights Reserved"));
    }

    private boolean isLoginUrl() {
        return !TextUtils.isEmpty(getUrl()) && getUrl().contains("/login");
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves every touch unconsumed, so touch events pass on to the parent
        // instead of being handled by this view.
        return false;
    }

    class WebViewFinishDo {
        @JavascriptInterface
        public void doFinish(final String content) {
            // Bridge methods run off the UI thread, so visibility is changed through the current
            // activity's runOnUiThread. When there is no current activity, the call is dropped.
            if (AppActivityManager.getInstance() != null && AppActivityManager.getInstance().getCurrentActivity() != null) {
                AppActivityManager.getInstance().getCurrentActivity().runOnUiThread(() -> {
                    if (isContainCopyRight(content) || isLoginUrl()) {
                        setVisibility(GONE);
                        EmLogFileUtils.writeWatermarkLog(LanguageUtil.getTextFromId("208368","水印为登录页"));
                    } else {
                        // Only URLs containing WATERMARK_URL make the view visible; other
                        // non-login pages keep their current visibility.
                        if (!TextUtils.isEmpty(getUrl()) && getUrl().contains(NewAPIConst.WATERMARK_URL)) {
                            setVisibility(VISIBLE);
                        }
                    }
                });
            }
        }
    }
}
