/*
 * Drives SplashActivity through Robolectric with a StandInServer as the app's server. It checks
 * that the welcome fetched from the server is shown with its text, colour and countdown. It checks
 * that the server's root and proxy policies make the screen warn and then finish. It checks that
 * back on a signed-in screen starts MainActivity. setUp saves the static host and switch values
 * before changing them; tearDown restores them and closes every screen that open() built.
 */
package com.zalmevel.app.businesskit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalmevel.app.basekit.base.BaseApplication;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.common.InitDataManager;
import com.zalmevel.app.businesskit.module.main.MainActivity;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.util.AppCommonParams.Config;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.bean.WelcomeInfo;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.callback.BaseDataCallback;
import com.zalmevel.app.util.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/**
 * The welcome screen and the policy every base screen applies, with the app's own Application
 * after the privacy consent and the stand-in server as the app's server.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseScreensTest {
    private StandInServer server;
    private Application app;
    /**
     * NewAPIConst.HOST as it was before setUp changed it; tearDown puts it back.
     */
    private String savedHost;
    /**
     * Config.and_root, and_proxy and and_screenshot as they were, in that order; tearDown reads
     * them back by index 0, 1 and 2.
     */
    private String[] savedSwitches;
    /**
     * Every controller that open() built, so tearDown can take each one through pause, stop and
     * destroy.
     */
    private final List<ActivityController<SplashActivity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        server.start(0);
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        // The consent flag is saved before initThird runs, so the app's setup runs as it does once
        // the user has agreed.
        SharedPreferencesUtil.saveSecurityDialogValue(app, true);
        ((BaseApplication) app).initThird();
        // screens that earlier tests in this JVM left open are not part of this run
        AppActivityManager.getInstance().popAllActivity();
        savedHost = NewAPIConst.HOST;
        savedSwitches = new String[] {Config.and_root, Config.and_proxy, Config.and_screenshot};
        // the server address as the address page keeps it
        AppCacheUtils.putString(CacheType.DEFAULT, "host", server.getBaseUrl());
        // Both the cached "host" entry and the static HOST point at the server, so code that reads
        // either one reaches it.
        NewAPIConst.HOST = server.getBaseUrl();
    }

    @After
    public void tearDown() {
        // closed as the system would, so that no countdown of these screens runs on into other tests
        for (ActivityController<SplashActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
        server.stop();
        // the server address and switches are statics: leave them as they were for other tests
        NewAPIConst.HOST = savedHost;
        Config.and_root = savedSwitches[0];
        Config.and_proxy = savedSwitches[1];
        Config.and_screenshot = savedSwitches[2];
    }

    @Test
    public void welcomeFromTheServerIsShownAndCanBeSkipped() {
        List<WelcomeInfo> fetched = new ArrayList<>();
        // Subscribes straight to getWelcome. It then waits up to 100 idle rounds for one
        // WelcomeInfo; each round lasts about half a second, so the wait is at most about 50
        // seconds.
        SplashActivity.getWelcome().subscribe(fetched::add, Throwable::printStackTrace);
        for (int i = 0; i < 100 && fetched.isEmpty(); i++) {
            idle();
        }
        assertEquals(1, fetched.size());

        Activity splash = open();
        TextView speech = splash.findViewById(R.id.tev_welcome_speech_txt);
        assertEquals("Welcome", speech.getText().toString());
        assertEquals(Color.parseColor("#333333"), speech.getCurrentTextColor());
        TextView countDown = splash.findViewById(R.id.tvCountDown);
        String label = countDown.getText().toString();
        // The countdown label must end with " 2s"; if it does not, the assertion message shows the
        // whole label.
        assertTrue(label, label.endsWith(" 2s"));

        // Tapping the countdown skips the wait: the next started activity must be GuideActivity
        // and the splash must be finishing.
        countDown.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aRootedDeviceIsRefusedWhenTheServerSaysSo() {
        // The server's "and_root" policy reaches Config only through loadServerConfig.
        // and_screenshot is set directly, so both the window and the warning dialog must carry
        // FLAG_SECURE.
        server.content().setPolicy("and_root", "1");
        loadServerConfig();
        Config.and_screenshot = "1";
        // Adds test-keys to Build.TAGS so the screen sees a rooted device.
        ShadowBuild.setTags("release-keys,test-keys");

        Activity screen = open();
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertNotNull(warning);
        assertTrue(warning.isShowing());
        assertTrue((warning.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        // Moves the main looper's clock on by two seconds so the warning's delayed close runs;
        // after that the screen must be finishing.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aWifiProxyIsRefusedWhenTheServerSaysSo() {
        server.content().setPolicy("and_proxy", "2");
        loadServerConfig();
        Activity screen;
        // The proxy is set as JVM system properties only for the open. The finally block clears
        // them, so a failing open leaves no proxy behind for later tests.
        System.setProperty("http.proxyHost", "proxy.example");
        System.setProperty("http.proxyPort", "8080");
        try {
            screen = open();
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        Dialog warning = ShadowDialog.getLatestDialog();
        assertNotNull(warning);
        assertTrue(warning.isShowing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backFromTheLastScreenReopensTheMainScreen() {
        // With the login flag saved, back on the only open screen must start MainActivity.
        LoginClient.saveHasLogin(true);
        Activity screen = open();
        screen.onBackPressed();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * setup() takes the screen through create, start and resume. The controller is kept so
     * tearDown can close the screen.
     */
    private SplashActivity open() {
        ActivityController<SplashActivity> screen = Robolectric.buildActivity(SplashActivity.class).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The app's load of the server's base data and policy switches, as the launcher runs it. */
    private static void loadServerConfig() {
        // onSuccess adds "ok" and onFail adds its message, so a failure shows the message in the
        // assertion. onCached adds nothing, so a cached-only answer keeps the loop waiting for up
        // to 100 rounds.
        List<String> outcome = new ArrayList<>();
        InitDataManager.getInstance().init(new BaseDataCallback() {
            @Override public void onCached() { }
            @Override public void onSuccess() { outcome.add("ok"); }
            @Override public void onFail(String msg) { outcome.add(msg); }
        });
        for (int i = 0; i < 100 && outcome.isEmpty(); i++) {
            idle();
        }
        assertEquals("[ok]", outcome.toString());
    }

    /** Lets the app's network threads answer, running what they post to the main thread. */
    private static void idle() {
        // Five rounds of draining the main looper and sleeping 100 ms give background threads time
        // to post. The last idle runs whatever they posted during the final sleep.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
