package com.zalmevel.app.businesskit.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalmevel.app.businesskit.view.WatermarkWebView;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.callback.ExistWatermarkCallback;
import com.zalmevel.app.util.utils.Utils;

/**
 * The watermark overlay: a transparent web view with the server's watermark page, laid over a
 * screen. The page itself decides whether it shows (WatermarkWebView).
 */
public class WatermarkUtil {

    /**
     * @return a new watermark web view loading the watermark page, hidden until the page shows it
     */
    public static View obtainWatermarkWebView(Context context) {
        WatermarkWebView webView = new WatermarkWebView(context);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVisibility(View.GONE);
        webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(Utils.formatUrl(NewAPIConst.WATERMARK_URL));
        WaterRefreshUtils.getDefault().register(webView);
        return webView;
    }

    public static void showWatermark(Activity activity, View view) {
        showWatermark(activity, view, null);
    }

    /**
     * Lays the watermark view over the whole screen of the activity.
     */
    public static void showWatermark(Activity activity, View view, ExistWatermarkCallback callback) {
        boolean shown = false;
        if (activity != null && view != null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content != null) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                shown = true;
            }
        }
        if (callback != null) {
            callback.onExistWatermark(shown);
        }
    }
}
