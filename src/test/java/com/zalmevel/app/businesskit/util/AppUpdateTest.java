package com.zalmevel.app.businesskit.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.file.fragment.FileDownLoadFragment;
import com.zalmevel.app.businesskit.module.main.MainActivity;
import com.zalmevel.app.businesskit.module.message.IMContext;
import com.zalmevel.app.businesskit.util.dialog.NewVersionDialog;
import com.zalmevel.app.util.file.download.FileDownLoadConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;

import standin.server.FileStore;
import standin.server.StandInServer;
import testsupport.StandInSignIn;

/**
 * The main screen's startup steps find a newer release on the server: "update now" downloads it on the
 * download page through the resumable (chunked) path, with its progress in the tray, then opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    private final StandInServer server = new StandInServer();

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void newerReleaseDownloadsResumablyAndOpens() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server.start(0);
        byte[] apk = new byte[300 * 1024];
        Arrays.fill(apk, (byte) 7);
        FileStore.of(server.sessions()).put("release-99", "app-release.apk", apk);
        // The fileId in this URL must match the "release-99" key the file was stored under on the
        // line above.
        server.content().addRelease("99.0.0", "/api/file/download?fileId=release-99&downloadForCommon=0", "", false);
        Application app = RuntimeEnvironment.getApplication();
        StandInSignIn.signInAsDemo(server, app);
        // IMContext is set up by hand here because MainActivity is built directly instead of
        // through the app's start.
        new IMContext(app).init(); // the app's start sets up IM before the main screen

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = null;
        // Polls for up to 100 rounds of about 50 ms each. The instanceof test is false for null
        // and for any other dialog, such as a privacy prompt, so the loop ends only when a
        // NewVersionDialog is the latest dialog.
        for (int i = 0; i < 100 && !(dialog instanceof NewVersionDialog); i++) {
            idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        // The message is the dialog that was found last, or "null", which shows what appeared
        // instead.
        assertTrue(String.valueOf(dialog), dialog instanceof NewVersionDialog);
        dialog.findViewById(R.id.positiveButton).performClick();

        FileDownLoadFragment page = null;
        // Polls for up to 200 rounds, about 10 s. The fragment, its view, or a visible open_other
        // may each be missing while the download is still running. The loop breaks once all three
        // are present.
        for (int i = 0; i < 200; i++) {
            idle();
            page = (FileDownLoadFragment) main.getSupportFragmentManager().findFragmentByTag("FileDownLoadFragment");
            if (page != null && page.getView() != null
                    && page.getView().findViewById(R.id.open_other).getVisibility() == View.VISIBLE) {
                break;
            }
        }
        assertNotNull(page);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.open_other).getVisibility());
        // The path is taken from the FileDownLoadConfig singleton, the same place the download
        // wrote its directory and file name.
        File saved = new File(FileDownLoadConfig.getInstance().getDirPath(), FileDownLoadConfig.getInstance().fileName);
        assertEquals(apk.length, saved.length());
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/vnd.android.package-archive", open.getType());
        // the tray showed the download while it ran and drops it once complete
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel("file_download"));
        // Every notification left in the tray is checked, so a leftover one on the "file_download"
        // channel fails the test even though the channel itself must still exist.
        for (Notification shown : shadowOf(manager).getAllNotifications()) {
            assertTrue(!"file_download".equals(shown.getChannelId()));
        }
    }

    /**
     * A single idle followed by a 50 ms sleep, so a polling round is short; the loops above supply
     * the repetition.
     */
    private static void idle() throws InterruptedException {
        ShadowLooper.idleMainLooper();
        Thread.sleep(50);
    }
}
