package com.zalmevel.app.businesskit.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;


import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.ServerActivity;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.utils.CacheType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

/** A saved server that doesn't answer: the launcher turns to the server-address page. */
@RunWith(RobolectricTestRunner.class)
public class UnreachableServerTest {

    @Test
    public void anUnreachableServerLeadsToTheServerAddressPage() throws Exception {
        StandInServer server = new StandInServer();
        server.start(0);
        server.stop();
        NewAPIConst.HOST = server.getBaseUrl();
        // The launcher reads the saved address from the "host" key of the default cache, so
        // setting only NewAPIConst.HOST would not be enough.
        AppCacheUtils.putString(CacheType.DEFAULT, "host", server.getBaseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // The launcher class comes from the package's launch intent, so the test follows whatever
        // activity the manifest marks as the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        idle();
        Dialog privacy = ShadowDialog.getLatestDialog();
        // The privacy dialog may not appear, so the agree click runs only when a dialog is
        // actually showing.
        if (privacy != null && privacy.isShowing()) {
            privacy.findViewById(R.id.tv_agree).performClick();
            idle();
        }
        // If no activity was started, nextStarted() returns null and the test fails with a
        // NullPointerException rather than an assertion message.
        assertEquals(ServerActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Each of the 15 rounds runs what is queued on the main looper and then sleeps 100 ms. That
     * gives about 1.5 s for the failed request on another thread to post its result back. The
     * final idle runs anything posted during the last sleep.
     */
    private static void idle() {
        for (int i = 0; i < 15; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Sets the interrupt flag again so the interruption is not lost, then the loop
                // carries on.
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
