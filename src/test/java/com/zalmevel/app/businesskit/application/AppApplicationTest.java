/*
 * Tests the app's Application once consent is given. Going to the background puts text in the
 * clipboard, shows a toast and marks the IM engine as not in the foreground; coming back asks for
 * the pattern lock. A share made while away is handed to the main screen's forward picker. An
 * uncaught exception on a worker thread starts CrashActivity, and reInitApp starts StartActivity
 * in a cleared task. consentGiven prepares each test and clears screens left by earlier ones;
 * restoreStatics puts back the host and the two switches.
 */
package com.zalmevel.app.businesskit.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalmevel.app.basekit.base.BaseApplication;
import com.zalmevel.app.businesskit.module.login.StartActivity;
import com.zalmevel.app.businesskit.module.main.MainActivity;
import com.zalmevel.app.businesskit.module.message.model.ForwardMsgParam;
import com.zalmevel.app.businesskit.module.message.ui.ShareActivity;
import com.zalmevel.app.businesskit.util.ShareEventHelper;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.businesskit.util.SecurityUtils;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.util.AppCommonParams.Config;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.utils.CacheType;
import com.zalmevel.app.util.crash.activity.CrashActivity;
import com.zalmevel.app.util.utils.SharedPreferencesUtil;

import com.zalmevel.app.util.activitymanager.AppActivityManager;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.imengine.ShadowIMSdkEngine;
import standin.server.StandInServer;

/**
 * The app's own Application (from the manifest) after the privacy consent: what happens when the
 * app goes to the background and comes back, the crash page, the restart into the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class AppApplicationTest {
    private Application app;
    /**
     * NewAPIConst.HOST before the test, restored after it; only the restart test changes it.
     */
    private String savedHost;
    /**
     * Config.and_copy_security at index 0 and Config.and_safe at index 1, restored in that order.
     */
    private String[] savedSwitches;

    @Before
    public void consentGiven() {
        app = RuntimeEnvironment.getApplication();
        // A device always has its shared storage; Robolectric lists it only for the first test.
        ShadowEnvironment.addExternalDir("sdcard");
        // Saved before initThird, so the app's setup runs as after the user agreed.
        SharedPreferencesUtil.saveSecurityDialogValue(app, true);
        ((BaseApplication) app).initThird();
        closeScreensOfEarlierTests();
        savedHost = NewAPIConst.HOST;
        savedSwitches = new String[] {Config.and_copy_security, Config.and_safe};
    }

    @After
    public void restoreStatics() {
        // the server address and switches are statics: leave them as they were for other tests
        NewAPIConst.HOST = savedHost;
        Config.and_copy_security = savedSwitches[0];
        Config.and_safe = savedSwitches[1];
    }

    /**
     * Screens that earlier tests in this JVM left started keep the app "in the foreground" for the
     * activity manager (a singleton): report them stopped and closed, as the system would.
     */
    static void closeScreensOfEarlierTests() {
        // Any activity will do as the argument. The loop calls onActivityStopped until
        // isForeground turns false, however many screens earlier tests left started; if none were,
        // the loop does not run.
        Activity gone = Robolectric.buildActivity(Activity.class).get();
        while (AppActivityManager.getInstance().isForeground()) {
            AppActivityManager.getInstance().onActivityStopped(gone);
        }
        AppActivityManager.getInstance().popAllActivity();
    }

    @Test
    public void backgroundProtectsTheClipboardAndReturnAsksForThePattern() {
        // Both switches are on, the user is signed in with cid 21001, and a pattern lock is set
        // with lock interval 0, so even an immediate return asks for the pattern.
        Config.and_copy_security = "1";
        Config.and_safe = "1";
        LoginClient.saveLoginCid("21001");
        LoginClient.saveHasLogin(true);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        SecurityUtils.saveSecurityStrategyType(SecurityUtils.VALUE_PATTERN_LOCK);
        SecurityUtils.saveLockInterval(0);
        // Pausing and stopping the only started screen takes the app to the background.
        screen.pause().stop();
        idle();
        assertFalse(ShadowIMSdkEngine.engine().isAppInForeground());
        String label = app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String clip = String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText());
        // The clipboard must hold the app's label followed by more text, and the latest toast must
        // start with the label and a space.
        assertTrue(clip, clip.startsWith(label) && clip.length() > label.length());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(label + " "));
        // Restarting the same screen brings the app back. The next started activity must be
        // SetPatternActivity with isCheck true.
        screen.start().resume();
        idle();
        assertTrue(ShadowIMSdkEngine.engine().isAppInForeground());
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertNotNull(lock);
        assertEquals("com.zalmevel.app.businesskit.module.me.ui.activity.SetPatternActivity", lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra("isCheck", false));
    }

    @Test
    public void aShareMadeWhileAwayIsHandedOnWhenTheAppReturns() {
        LoginClient.saveHasLogin(true);
        // the message service is not signed in yet (a static: earlier tests may have signed it in)
        ShareEventHelper.getInstance().setLoginStatus("");
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "minutes of the meeting");
        // ShareActivity is only created with a plain-text ACTION_SEND, which must leave a pending
        // share behind.
        Robolectric.buildActivity(ShareActivity.class, send).create();
        assertTrue(ShareActivity.needProcessShareMsg());
        try {
            // Setting up MainActivity and running one second of the looper must consume the
            // pending share.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertFalse(ShareActivity.needProcessShareMsg());
            // handed to the conversation picker over the main screen once the message service is signed in
            ShareEventHelper.getInstance().setLoginStatus("1");
            ShadowLooper.idleMainLooper();
            // The picker is found by its tag. The forwardMsgParam in its arguments, turned into
            // JSON, must contain the shared text.
            Fragment picker = main.getSupportFragmentManager().findFragmentByTag("MessageForwardContainerFragment");
            assertNotNull(picker);
            ForwardMsgParam shared = picker.requireArguments().getParcelable("forwardMsgParam");
            assertTrue(GsonUtil.toJson(shared).contains("minutes of the meeting"));
        } finally {
            // The pending share and the login status are statics, so the finally block resets both
            // even when an assertion fails.
            ShareActivity.resetShareParam();
            ShareEventHelper.getInstance().setLoginStatus("");
        }
    }

    @Test
    public void anUncaughtExceptionOpensTheCrashPage() throws Exception {
        // The exception is thrown on a separate thread, so the app learns of it only through an
        // uncaught-exception handler. join waits for the thread to end before the started intent
        // is read.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("the ledger is gone");
        }, "worker");
        worker.start();
        worker.join();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(CrashActivity.class.getName(), next.getComponent().getClassName());
        // The crash page is built from the started intent. The first TextView found depth-first in
        // its view tree must contain the exception message.
        Activity page = Robolectric.buildActivity(CrashActivity.class, next).setup().get();
        TextView report = find(page.getWindow().getDecorView(), TextView.class);
        assertTrue(report.getText().toString().contains("the ledger is gone"));
    }

    @Test
    public void restartOpensTheLauncherInAFreshTask() throws Exception {
        // Only this test points the host at a server, for the launcher that starts after
        // reInitApp.
        StandInServer server = new StandInServer();
        server.start(0);
        // the server address as the address page keeps it
        AppCacheUtils.putString(CacheType.DEFAULT, "host", server.getBaseUrl());
        NewAPIConst.HOST = server.getBaseUrl();
        // MainActivity is set up first so that a screen is alive when reInitApp runs, the case the
        // comment below relies on.
        Robolectric.buildActivity(MainActivity.class).setup();
        AppApplication.reInitApp();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The main screen is still alive while the fresh launcher starts: the launcher must not
        // take itself for a repeated system start and quit, but go on to its next screen.
        Robolectric.buildActivity(StartActivity.class, next).setup();
        idle();
        // After 1.5 seconds of idling, the launcher must have started some activity. The server is
        // stopped before that assertion.
        Intent after = shadowOf(app).getNextStartedActivity();
        server.stop();
        assertNotNull(after);
    }

    private static void idle() {
        // Fifteen rounds of draining the main looper and sleeping 100 ms, about 1.5 seconds, then
        // one last drain.
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search: it checks the view itself before its children and returns the first
     * match, or null when there is none.
     */
    private static <T> T find(android.view.View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
