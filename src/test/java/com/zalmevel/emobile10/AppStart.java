/*
 * Runs the app once under Robolectric against a local StandInServer and prints what the first
 * screen shows. The test loads demo chat configuration for company 21001 and starts the server on
 * the port from the port system property, or 0 if unset. It asks the package manager for the
 * launcher intent and builds that activity through its lifecycle. It then prints every visible
 * non-empty text of the window, and of the latest dialog if one is still showing. The server is
 * stopped in a finally block even when launching fails.
 */
package com.zalmevel.emobile10;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.server.MessageApi;
import standin.server.StandInServer;

/**
 * The host's part of the app's start, with Robolectric as the host: starts the stand-in server on
 * 127.0.0.1, gives the device shared storage as a phone has, lets Robolectric create the manifest's
 * Application, launches the manifest's launcher activity as Android does and prints the texts on screen.
 * Run: {@code mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Marks external storage as mounted and adds an sdcard directory, so code that checks
        // shared storage finds it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("sdcard");
        StandInServer server = new StandInServer();
        MessageApi.of(server.sessions()).putDemoChatConfig("21001");
        // Returns the port actually bound, which is printed for use from outside the test.
        int port = server.start(Integer.getInteger("port", 0));
        System.out.println("stand-in server: http://127.0.0.1:" + port);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The launcher activity is looked up from the manifest rather than named, so the test
            // follows whatever the manifest declares.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs the activity through create, start and resume.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // Runs work the launch posted to the main looper before the screen is read.
            ShadowLooper.idleMainLooper();
            System.out.println("screen: " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
            // Only a dialog still showing is printed; one already dismissed is skipped.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog:");
                print(dialog.getWindow().getDecorView());
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first walk that prints each visible TextView's non-empty text, indented by two spaces.
     * A view that is not VISIBLE is skipped together with all its children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
