package com.zalmevel.app.businesskit.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.file.fragment.FileDownLoadFragment;
import com.zalmevel.app.businesskit.module.message.ui.MessageClickHandler;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.UIMessage;

import com.zalmevel.app.util.file.download.FileDownLoadConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import standin.server.FileStore;
import standin.server.StandInServer;
import testsupport.StandInSignIn;

/** Tapping "download" on a file message in a chat opens the download page, which fetches the file, opens it,
 * opens it with another app and shares it to the system; a picture offers the preview. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadPageTest {
    /**
     * Started before and stopped after each test; its file store holds the files a message can
     * point at.
     */
    private StandInServer server;

    @Before
    public void signIn() throws Exception {
        // The downloaded file is checked on disk, so storage is reported as mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new StandInServer();
        server.start(0);
        StandInSignIn.signInAsDemo(server, RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void fileMessageDownloadsAndCanBeOpened() throws Exception {
        FragmentActivity chat = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UIMessage message = new UIMessage();
        // The file id is the server-side key. The name's ".txt" ending is what the type check
        // below expects, giving "text/plain".
        message.fileId = "demo-note";
        message.entityName = "note.txt";
        message.fileLength = 100;

        FileDownLoadFragment page = download(chat, message);
        assertEquals(View.GONE, page.getView().findViewById(R.id.bt_preview).getVisibility()); // a text has no preview
        // FileDownLoadConfig's single instance is read for the absolute path the download wrote
        // to.
        File saved = new File(FileDownLoadConfig.getInstance().getAbsulteFilePath());
        assertTrue(saved.getPath(), saved.length() > 0);
        // Once the file is in, the page opens it on its own: a VIEW intent typed from the file
        // name.
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());

        // "open with another app" and the top bar's share, to the system's share sheet
        page.getView().findViewById(R.id.open_other).performClick();
        // "Open with another app" starts some activity. Only its presence is checked.
        assertNotNull(shadowOf(chat).getNextStartedActivity());
        // The top bar's right button opens a list dialog, and its first item is the share action.
        chat.findViewById(com.zalmevel.app.basekit.R.id.basekit_top_bar_right1).performClick();
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(com.zalmevel.app.util.R.id.em_dialog_list);
        items.getChildAt(0).performClick();
        Intent share = shadowOf(chat).getNextStartedActivity();
        // The share may be wrapped in a chooser. If so, the real intent is its EXTRA_INTENT.
        Intent sent = Intent.ACTION_CHOOSER.equals(share.getAction()) ? share.getParcelableExtra(Intent.EXTRA_INTENT) : share;
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The downloaded file goes along as the stream extra.
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));

        // a picture offers the preview
        FileStore.of(server.sessions()).put("demo-photo", "photo.png", new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        UIMessage photo = new UIMessage();
        photo.fileId = "demo-photo";
        photo.entityName = "photo.png";
        // Matches the eight bytes stored on the server for this file.
        photo.fileLength = 8;
        // Removes the first page, so the tag lookup in download finds the new page rather than the
        // old one.
        chat.getSupportFragmentManager().popBackStackImmediate();
        page = download(chat, photo);
        // Drains every recorded start, including the page opening the picture by itself, so the
        // next start is the preview's.
        while (shadowOf(chat).getNextStartedActivity() != null) {
            // the page's own opening of the file
        }
        page.getView().findViewById(R.id.bt_preview).performClick();
        Intent preview = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, preview.getAction());
        // The type follows the ".png" name.
        assertEquals("image/png", preview.getType());
    }

    /** Taps "download" on the message and waits until the page has the file. */
    private static FileDownLoadFragment download(FragmentActivity chat, UIMessage message) throws Exception {
        // Opens the page for a single-chat target. No view is passed to the click.
        new MessageClickHandler(chat, ChatTarget.getSingleMsgTarget("c1", "u2")).onFileDownloadClick(null, message);
        FileDownLoadFragment page = null;
        // Polls at most 100 times, 50 ms apart. The page counts as ready only once its view exists
        // and the "open with" button is visible.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            page = (FileDownLoadFragment) chat.getSupportFragmentManager().findFragmentByTag("FileDownLoadFragment");
            if (page != null && page.getView() != null && page.getView().findViewById(R.id.open_other).getVisibility() == View.VISIBLE) {
                break;
            }
            Thread.sleep(50);
        }
        // If the loop ran out without the button showing, these asserts fail the test.
        assertNotNull(page);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.open_other).getVisibility());
        return page;
    }
}
