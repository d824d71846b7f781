package com.zalmevel.app.businesskit.module.me;

import static org.junit.Assert.assertEquals;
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.H5LoginActivity;
import com.zalmevel.app.businesskit.activity.ServerActivity;
import com.zalmevel.app.businesskit.module.main.MainActivity;
import com.zalmevel.app.businesskit.module.me.ui.activity.SettingContainActivity;
import com.zalmevel.app.businesskit.module.me.ui.fragment.SettingFragment;
import com.zalmevel.app.web.webviewprocess.view.CustomWebView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.imengine.ShadowIMSdkEngine;
import standin.server.StandInServer;

/**
 * The way to the settings as a user goes: the launcher, sign-in on the stand-in server's login
 * page, the main screen's team panel, its settings row; then the settings rows and the pages they
 * open.
 */
final class SettingsPath {

    private SettingsPath() {
    }

    /** Signs in as user/password from the launcher and returns the main screen. */
    static MainActivity signIn(StandInServer server, String user, String password) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowIMSdkEngine.reset();
        SHOWN.clear(); // screens of an earlier test belong to an app that is gone
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SHOWN.add(Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup());
        idle();
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            privacy.findViewById(R.id.tv_agree).performClick();
            idle();
        }
        Activity login = null;
        for (int step = 0; step < 4 && login == null; step++) {
            Activity next = launchNext();
            if (next instanceof H5LoginActivity) {
                login = next;
            } else if (next instanceof ServerActivity) {
                ((EditText) next.findViewById(R.id.server_address)).setText(server.getBaseUrl());
                next.findViewById(R.id.server_confirm).performClick();
                idle();
            }
        }
        assertNotNull(login);
        return signInOnPage(server, login, user, password);
    }

    /** The server's login page signs the user in (the test does the page's part). */
    static MainActivity signInOnPage(StandInServer server, Activity login, String user, String password) throws Exception {
        Request request = new Request.Builder().url(server.getBaseUrl() + "/papi/passport/login")
                .post(new FormBody.Builder().add("username", user).add("password", password).build()).build();
        JSONObject answer = new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
        JSONObject data = answer.getJSONObject("data").put("username", user).put("password", password);
        sendFromPage(login, "login", data.toString());
        Activity next = launchNext();
        while (!(next instanceof MainActivity)) {
            next = launchNext();
        }
        return (MainActivity) next;
    }

    /** Main screen: top bar's team button, then the panel's settings row; the settings home. */
    static SettingContainActivity openSettings(MainActivity main) throws Exception {
        main.getTopBar().getLeftView().performClick();
        idle();
        main.findViewById(R.id.show_setting_layout).performClick();
        idle();
        SettingContainActivity settings = (SettingContainActivity) launchNext();
        assertNotNull(fragment(settings, SettingFragment.class));
        return settings;
    }

    /** Clicks a settings row (its clicks are throttled, so time moves on first). */
    static void click(View row) {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNotNull(row);
        row.performClick();
        idle();
    }

    /** The confirm dialog that is showing: checks its title and presses its confirm button. */
    static void confirm(String titlePart) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        TextView title = dialog.findViewById(R.id.em_dialog_title);
        if (titlePart != null && title != null) {
            assertEquals(true, title.getText().toString().contains(titlePart));
        }
        dialog.findViewById(R.id.em_dialog_confirm).performClick();
        idle();
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The page started next, created as Android would. */
    static Activity launchNext() throws Exception {
        Intent next = nextStarted();
        for (int i = 0; i < 40 && (next == null || next.getComponent() == null); i++) { // a loaded machine answers later; system screens are not hosted
            idle();
            next = nextStarted();
        }
        assertNotNull(next);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        SHOWN.add(controller);
        idle();
        return controller.get();
    }

    /** The screens started and not yet sent to the background. */
    static final List<ActivityController<? extends Activity>> SHOWN = new ArrayList<>();

    /** The user leaves the app: every screen shown is paused and stopped, as the system does. */
    static void leaveTheApp() {
        for (ActivityController<? extends Activity> controller : SHOWN) {
            try {
                controller.pause().stop();
            } catch (RuntimeException alreadyGone) {
                // a screen that finished itself
            }
        }
        SHOWN.clear();
        idle();
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The view under root whose text is text (shown or not), or null. */
    static TextView text(View root, String text) {
        List<TextView> all = new ArrayList<>();
        collect(root, TextView.class, all);
        for (TextView tv : all) {
            if (text.equals(tv.getText().toString())) {
                return tv;
            }
        }
        return null;
    }

    /** The clickable row that holds the text (the text view itself when it is clickable). */
    static View row(View root, String text) {
        View v = text(root, text);
        assertNotNull("no row " + text, v);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        return v;
    }

    static <T> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    /** The page's script calling a bridge command through the web view's JavaScript object. */
    static void sendFromPage(Activity activity, String command, String json) throws Exception {
        List<CustomWebView> webs = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), CustomWebView.class, webs);
        CustomWebView web = null;
        for (CustomWebView w : webs) {
            if (w.isShown()) {
                web = w;
            }
        }
        assertNotNull(web);
        Object bridge = shadowOf(web).getJavascriptInterface("WebViewJavascriptBridgeNative");
        Method send = bridge.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        send.invoke(bridge, command, json, "cb1");
        idle();
    }

    /** Lets the app's network and engine threads answer, running what they post to the main thread. */
    static void idle() {
        for (int i = 0; i < 12; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
