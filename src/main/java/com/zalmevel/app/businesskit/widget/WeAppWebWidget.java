/*
 * Home screen widget that shows the logged-in user's card as a QR code. Each update or received
 * broadcast stores the first context it sees and calls getData. getData draws the texts, requests
 * the card info for the login uid and turns the returned QR text into a bitmap through the scan
 * service. A failed request falls back to the last response cached by setData. Tapping the title
 * sends REFRESH_ICON_CLICK back here, which spins the refresh icon until END_ANIMATION, posted 500
 * ms after getData and setData, stops it. When logged out, a logout image and prompt replace the
 * QR code.
 */
package com.zalmevel.app.businesskit.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.util.OpenIntentUtility;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.network.callback.JSONCallback;
import com.zalmevel.app.network.utils.NetException;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IScanService;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.utils.Utils;

import org.json.JSONObject;

/**
 * 展示我的名片二维码的桌面小部件
 */
public class WeAppWebWidget extends AppWidgetProvider {
    /**
     * Broadcast action sent by the title click; onReceive starts the refresh animation when it
     * arrives.
     */
    public static final String REFRESH_ICON_CLICK = "REFRESH_ICON_CLICK";

    /**
     * Message codes for mRefreshAnimationHandler: START_ANIMATION draws frame arg1 and schedules
     * the next frame, and END_ANIMATION restores the idle icon and drops pending frames.
     */
    private static final int START_ANIMATION = 1002;
    private static final int END_ANIMATION = 1003;
    private IScanService mIScanService;
    private Handler mHandler = new Handler();
    private Context mContext;
    /**
     * 刷新按钮的动画Id
     */
    private int[] mRefreshDrawable = {
            R.drawable.widget_refresh_1,
            R.drawable.widget_refresh_2,
            R.drawable.widget_refresh_3,
            R.drawable.widget_refresh_4,
            R.drawable.widget_refresh_5,
            R.drawable.widget_refresh_6,
            R.drawable.widget_refresh_7,
            R.drawable.widget_refresh_8,
            R.drawable.widget_refresh_9,
            R.drawable.widget_refresh_10,
            R.drawable.widget_refresh_11,
            R.drawable.widget_refresh_12,
            R.drawable.widget_refresh_13,
            R.drawable.widget_refresh_14,
            R.drawable.widget_refresh_15};

    /**
     * 刷新按钮动画的Handler
     */
    private Handler mRefreshAnimationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mContext != null) {
                // Each update is partial and keeps the rest of the widget, so only the refresh
                // icon is set on this instance.
                RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.app_web_desk_widget);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
                remoteViews.setImageViewResource(R.id.widget_web_refresh_icon, mRefreshDrawable[msg.arg1]);
                ComponentName componentName = new ComponentName(mContext, WeAppWebWidget.class);
                if(appWidgetManager == null){
                    return;
                }
                // Frames advance every 30 ms and wrap by the frame count. With 15 frames, frame 14
                // is followed by (14 + 1) % 15 = 0, so the spin repeats until END_ANIMATION
                // arrives.
                if (msg.what == START_ANIMATION) {
                    if (mContext != null) {
                        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), remoteViews);
                        Message message = mRefreshAnimationHandler.obtainMessage(START_ANIMATION);
                        message.arg1 = (msg.arg1 + 1) % mRefreshDrawable.length;
                        mRefreshAnimationHandler.sendMessageDelayed(message, 30);
                    }
                } else if (msg.what == END_ANIMATION) {
                    // The idle icon replaces the frame set above. Removing all messages drops the
                    // pending START_ANIMATION so the loop stops. END messages carry arg1 0, so the
                    // frame lookup above stays in range.
                    remoteViews.setImageViewResource(R.id.widget_web_refresh_icon, R.drawable.widget_refresh);
                    mRefreshAnimationHandler.removeCallbacksAndMessages(null);
                    appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), remoteViews);
                }
            }

        }
    };

    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The context is kept only the first time, and later calls on this instance reuse it for
        // the handlers and getData.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        AppLog.i("getSignConditionApi", "WeAppWebWidget-onUpdate");
        if (mContext == null) {
            mContext = context;
        }
        loadDelay(context);
        getData();
    }

    /**
     * 开机不久时延后刷新小部件
     */
    private void loadDelay(final Context context) {
        long ms = SystemClock.elapsedRealtime();
        Utils.writeAttendWidgetLog("开机以来毫秒数", "uptimeMillis：" + ms);
        // The delayed refresh happens only within the first 180 seconds since boot. At 60000 ms
        // elapsed, OpenIntentUtility.refreshWidget runs 3 seconds later; at 200000 ms nothing is
        // scheduled.
        if (ms < 180 * 1000) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils.writeAttendWidgetLog("refreshWidget", "refreshWidget");
                    OpenIntentUtility.refreshWidget(context);
                }
            }, 3000);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts. An update broadcast therefore
        // runs onUpdate and its getData before the getData at the end of this method.
        super.onReceive(context, intent);
        AppLog.i("getSignConditionApi", "WeAppWebWidget-onReceive");
        if (mContext == null) {
            mContext = context;
        }
        if (REFRESH_ICON_CLICK.equals(intent.getAction())) {
            // The spin starts from frame 0 only for a logged-in user. The getData call below then
            // schedules its end 500 ms later, and setData schedules another end when a response
            // arrives.
            if (LoginClient.hasLogin()) {
                Message message = mRefreshAnimationHandler.obtainMessage(START_ANIMATION);
                message.arg1 = 0;
                mRefreshAnimationHandler.sendMessage(message);
            }
        }
        getData();
    }

    /**
     * 处理URL
     */
    private String formatUrl(String url, String key) {

        // Resolution order: a cached override for this key replaces the given url, and an absolute
        // http or https url is returned as is. Otherwise the cached host, or NewAPIConst.HOST by
        // default, is put in front, so a relative path p becomes host + p. On an exception the url
        // is returned as resolved so far.
        try {

            // 优先使用缓存中的接口地址
            String URLInterface = AppCacheUtils.get(CacheType.DEFAULT ,"KEY_GET_URL_INFO_KEY" + key, "");
            if (!TextUtils.isEmpty(URLInterface)) {
                url = URLInterface;
            }

            // 如果已是完整的网址，就不拼接host
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return url;
            }

            String innerHost = AppCacheUtils.get(CacheType.DEFAULT, "host", NewAPIConst.HOST);
            if (!TextUtils.isEmpty(innerHost)) {
                url = innerHost + url;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLog.i("formatUrl", url);
        return url;
    }

    /**
     * 获取数据
     */
    private void getData() {

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
        if(appWidgetManager == null){
            return;
        }

        // 结束动画
        stopRefreshAnimationDelay();

        // The scan service is loaded once per provider instance and reused by setData to draw the
        // QR bitmap; if loading yields null, no bitmap is drawn.
        if (mIScanService == null) {
            mIScanService = EmobileServiceLoader.load(IScanService.class);
        }
        final AppWidgetManager finalAppWidgetManager = appWidgetManager;
        final ComponentName componentName = new ComponentName(mContext, WeAppWebWidget.class);
        final RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.app_web_desk_widget);
        // Logged out: hide the QR image, show the logout image and prompt, and return before any
        // click intent is attached or any request is made.
        if (!LoginClient.hasLogin()) {
            remoteViews.setViewVisibility(R.id.widget_image, View.GONE);
            remoteViews.setViewVisibility(R.id.widget_image_logout, View.VISIBLE);
            remoteViews.setTextViewText(R.id.widget_desc, LanguageUtil.getTextFromId("219672", "APP未登录，请打开APP登录后再操作"));

            finalAppWidgetManager.updateAppWidget(componentName, remoteViews);
            return;
        }
        remoteViews.setTextViewText(R.id.widget_desc, LanguageUtil.getTextFromId("231523", "扫一扫，添加我的名片"));
        remoteViews.setViewVisibility(R.id.widget_image, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.widget_image_logout, View.GONE);

        // The widget is updated now with the texts and click intent. The same RemoteViews object
        // then goes to the request callbacks, so later updates keep these settings.
        remoteViews.setOnClickPendingIntent(R.id.widget_web_title_layout,
                getSelfPendingIntent(mContext, REFRESH_ICON_CLICK));
        remoteViews.setTextViewText(R.id.widget_web_title, LanguageUtil.getTextFromId("231411",mContext.getResources().getString(R.string.title_my_card)));
        finalAppWidgetManager.updateAppWidget(componentName, remoteViews);
        String api = formatUrl(NewAPIConst.getCardInfoApi, "getCardInfoApi");
        AppLog.i("setAPIDataTest", "weAppWebWidget:" + api);
        // The request sends the login uid as the id parameter, and the response goes to setData.
        EmOkHttp.get()
                .url(api)
                .addParams("id", LoginClient.getLoginUid())
                .build()
                .enqueue(new JSONCallback() {
                    @Override
                    public void onResponse(JSONObject response, int id) {
                        setData(response, remoteViews, componentName, finalAppWidgetManager);

                    }

                    @Override
                    public void onError(NetException e) {
                        // On failure, the last card response cached by setData for this uid is
                        // drawn instead. If there is no cache, or it cannot be parsed, the widget
                        // keeps what was drawn above.
                        String s = AppCacheUtils.get(CacheType.DEFAULT, "KEY_MY_PERSON_CARD_DATA" + LoginClient.getLoginUid(), "");
                        if (!TextUtils.isEmpty(s)) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                setData(jsonObject, remoteViews, componentName, finalAppWidgetManager);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    }
                });
    }

    /**
     * 延迟结束动画
     */
    private void stopRefreshAnimationDelay() {
        // arg1 is 0 so the frame lookup in handleMessage stays in range; START frames still run
        // until this message arrives 500 ms later.
        Message message = mRefreshAnimationHandler.obtainMessage(END_ANIMATION);
        message.arg1 = 0;
        mRefreshAnimationHandler.sendMessageDelayed(message, 500);
    }

    /**
     * 生成发给本小部件的广播PendingIntent
     */
    public static PendingIntent getSelfPendingIntent(Context context, String buttonStr) {
        // An explicit intent to this class carries the action. With request code 0 and
        // FLAG_IMMUTABLE, calls with the same action resolve to one matching PendingIntent.
        Intent intent = new Intent(context, WeAppWebWidget.class);
        intent.setAction(buttonStr);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        AppLog.i("getSignConditionApi", "WeAppWebWidget-onDeleted");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        AppLog.i("getSignConditionApi", "WeAppWebWidget-onDisabled");
        // KEY_WEB_WIDGET records whether any instance of this widget is placed. It is set true by
        // onEnabled when the first instance is added and false here when the last is removed.
        AppCacheUtils.putBoolean(CacheType.DEFAULT, "KEY_WEB_WIDGET", false);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        AppLog.i("getSignConditionApi", "WeAppWebWidget-onEnabled");
        AppCacheUtils.putBoolean(CacheType.DEFAULT, "KEY_WEB_WIDGET", true);
        loadDelay(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    /**
     * 设置数据
     */
    private void setData(JSONObject response, RemoteViews remoteViews, ComponentName componentName, final AppWidgetManager appWidgetManager) {
        try {
            if (response != null) {
                // Every non-null response with a data object is cached, including non-200 ones,
                // and serves as the fallback when a request fails.
                if (response.optJSONObject("data") != null) {
                    AppCacheUtils.putString(CacheType.DEFAULT, "KEY_MY_PERSON_CARD_DATA" + LoginClient.getLoginUid(), response.toString());
                }
                if (response != null) {

                    int code = response.optInt("code");
                    String msg = response.optString("msg");
                    // A non-200 code with a message shows that message in the widget for two
                    // seconds, and the QR code is still drawn from data afterwards.
                    if (code != 200 && !TextUtils.isEmpty(msg)) {
                        showToast(appWidgetManager, remoteViews, componentName, msg);
                    }
                    final JSONObject data = response.optJSONObject("data");
                    // 二维码数据
                    if (data.has("qrcode")) {
                        JSONObject qrcodeJson = data.optJSONObject("qrcode");
                        if (qrcodeJson != null) {
                            String txtQrcode = qrcodeJson.optString("txt");
                            if (!TextUtils.isEmpty(txtQrcode)) {

                                if (mIScanService != null) {
                                    Bitmap bitmap = mIScanService.generateBitmap(txtQrcode);
                                    if (bitmap != null) {
                                        remoteViews.setImageViewBitmap(R.id.widget_image, bitmap);
                                    }
                                }
                            }
                        }
                    }
                }
                // The full update pushes the texts, click intent and bitmap together, and then the
                // spin is scheduled to stop.
                appWidgetManager.updateAppWidget(componentName, remoteViews);
                stopRefreshAnimationDelay();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 在Widget展示Toast
     */
    private void showToast(final AppWidgetManager appWidgetManager, final RemoteViews remoteViews, final ComponentName componentName, final String toastTxt) {
        // The message is shown at once. After 2000 ms the same RemoteViews is pushed again with
        // the message hidden, carrying anything set on it by then, such as the QR bitmap.
        remoteViews.setViewVisibility(R.id.attend_remind, View.VISIBLE);
        remoteViews.setTextViewText(R.id.attend_remind, toastTxt);
        appWidgetManager.updateAppWidget(componentName, remoteViews);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                remoteViews.setViewVisibility(R.id.attend_remind, View.GONE);
                appWidgetManager.updateAppWidget(componentName, remoteViews);
            }
        }, 2000);
    }
}
