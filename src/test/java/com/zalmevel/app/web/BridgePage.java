package com.zalmevel.app.web;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.H5LoginActivity;
import com.zalmevel.app.businesskit.activity.ServerActivity;
import com.zalmevel.app.businesskit.module.main.MainActivity;
import com.zalmevel.app.web.webviewprocess.view.CustomWebView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.imengine.ShadowIMSdkEngine;
import standin.server.StandInServer;

/**
 * The page's part in tests of the bridge: Robolectric's WebView runs no script, so a test hands
 * the bridge's JavaScript object the call a page's script makes and reads the messages the bridge
 * sends back to the page (replies to calls, and data pushed to the page's handlers).
 */
public final class BridgePage {
    private static final AtomicInteger CALLS = new AtomicInteger();

    private BridgePage() {
    }

    /** The bridge web view shown in the activity. */
    public static CustomWebView webView(Activity activity) {
        CustomWebView web = find(activity.getWindow().getDecorView(), CustomWebView.class);
        assertNotNull("no web view shown", web);
        return web;
    }

    /**
     * The page's script calling a bridge command, as WebViewJavascriptBridge.callHandler does.
     *
     * @return the call's callback id
     */
    public static String send(Activity activity, String command, String json) throws Exception {
        return send(webView(activity), command, json);
    }

    /** The script of the page in that web view calling a bridge command. */
    public static String send(CustomWebView web, String command, String json) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("WebViewJavascriptBridgeNative");
        Method send = bridge.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        String callbackId = "cb_" + CALLS.incrementAndGet();
        send.invoke(bridge, command, json, callbackId);
        return callbackId;
    }

    /** Sends and waits for the reply to that call. */
    public static JSONObject call(Activity activity, String command, String json) throws Exception {
        return reply(activity, send(activity, command, json));
    }

    /** The reply the page got for the call, waiting for it; fails if none comes. */
    public static JSONObject reply(Activity activity, String callbackId) throws Exception {
        return reply(webView(activity), callbackId);
    }

    /** The reply the page in that web view got for the call, waiting for it; fails if none comes. */
    public static JSONObject reply(CustomWebView web, String callbackId) throws Exception {
        for (int i = 0; i < 100; i++) {
            List<JSONObject> found = replies(web, callbackId);
            if (!found.isEmpty()) {
                return found.get(0);
            }
            settle();
        }
        throw new AssertionError("no reply to " + callbackId + "; the page got " + messages(web));
    }

    /** All replies the page got for the call so far (a call should get one). */
    public static List<JSONObject> replies(Activity activity, String callbackId) throws Exception {
        return replies(webView(activity), callbackId);
    }

    private static List<JSONObject> replies(CustomWebView web, String callbackId) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject message : messages(web)) {
            if (callbackId.equals(message.optString("responseId"))) {
                String data = message.optString("responseData");
                found.add(data.isEmpty() ? new JSONObject() : new JSONObject(data));
            }
        }
        return found;
    }

    /** The data pushed so far to the page's handler of that name. */
    public static List<JSONObject> pushed(Activity activity, String handler) throws Exception {
        return pushed(webView(activity), handler);
    }

    private static List<JSONObject> pushed(CustomWebView web, String handler) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject message : messages(web)) {
            if (handler.equals(message.optString("handlerName"))) {
                found.add(new JSONObject(message.getString("data")));
            }
        }
        return found;
    }

    /** Waits until the handler of that name got data from the "from" sub-call. */
    public static JSONObject awaitPushed(Activity activity, String handler, String from) throws Exception {
        return awaitPushed(webView(activity), handler, from);
    }

    /** Waits until the handler of that name in the page of that web view got data from the "from" sub-call. */
    public static JSONObject awaitPushed(CustomWebView web, String handler, String from) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (JSONObject data : pushed(web, handler)) {
                if (from.equals(data.optString("from"))) {
                    return data;
                }
            }
            settle();
        }
        throw new AssertionError("nothing from " + from + "; the page got " + messages(web));
    }

    /**
     * The messages for the page: the page never finishes loading under Robolectric, so the bridge
     * keeps them queued for it.
     */
    @SuppressWarnings("unchecked")
    private static List<JSONObject> messages(CustomWebView web) throws Exception {
        Field field = CustomWebView.class.getDeclaredField("mPendingMessages");
        field.setAccessible(true);
        List<JSONObject> list = new ArrayList<>();
        for (String message : new ArrayList<>((List<String>) field.get(web))) {
            list.add(new JSONObject(message));
        }
        return list;
    }

    /** Signs demo in (with a colleague, Alice Chen, known to IM) and opens the workbench page in the browser screen. */
    public static Activity openWorkbench(StandInServer server) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowIMSdkEngine.reset();
        server.start(0);
        ShadowIMSdkEngine.engine().server().putUser("21001", "31002", "Alice Chen");
        Activity main = signIn(server, "demo", "demo123");
        WebViewActivity.launch(main, server.getBaseUrl() + "/h5/workbench");
        return launchNext();
    }

    /**
     * The launcher, the privacy dialog, the server address and the server's login page (the test
     * posts the form and hands the answer to the page's "login"), up to the main screen.
     */
    public static MainActivity signIn(StandInServer server, String user, String password) throws Exception {
        Activity login = openLoginPage(server);
        send(login, "login", loginAnswer(server, user, password).toString());
        idle();
        return (MainActivity) launchNext();
    }

    /** The launcher, the privacy dialog "Agree" and the server address, up to the login page. */
    public static Activity openLoginPage(StandInServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        idle();
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            privacy.findViewById(R.id.tv_agree).performClick();
            idle();
        }
        for (int step = 0; step < 4; step++) {
            Activity next = launchNext();
            if (next instanceof H5LoginActivity) {
                return next;
            } else if (next instanceof ServerActivity) {
                ((EditText) next.findViewById(R.id.server_address)).setText(server.getBaseUrl());
                next.findViewById(R.id.server_confirm).performClick();
                idle();
            }
        }
        throw new AssertionError("no login page");
    }

    /** What the login page hands to the bridge's "login" once the server accepted its form. */
    public static JSONObject loginAnswer(StandInServer server, String user, String password) throws Exception {
        Request request = new Request.Builder().url(server.getBaseUrl() + "/papi/passport/login")
                .post(new FormBody.Builder().add("username", user).add("password", password).build()).build();
        JSONObject answer = new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
        return answer.getJSONObject("data").put("username", user).put("password", password);
    }

    /** Builds the activity the app starts next (as the system would), waiting for the app to start it. */
    public static Activity launchNext() {
        Intent next = nextStarted();
        for (int i = 0; (next == null || next.getComponent() == null) && i < 100; i++) { // system screens are not hosted
            settle();
            next = nextStarted();
        }
        assertNotNull("no activity started", next);
        try {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Lets the app's network and engine threads answer, running what they post to the main thread. */
    public static void idle() {
        for (int i = 0; i < 15; i++) {
            settle();
        }
        ShadowLooper.idleMainLooper();
    }

    private static void settle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
