package com.zalmevel.app.businesskit.command.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.foxitjj.sdk.OFDViewCtrl;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.filepreview.CommonFilePreviewActivity;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.file.AppFileUtils;
import com.zalmevel.app.web.webviewprocess.WebViewProcessCommandDispatcher;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;
import testsupport.StandInSignIn;
import testsupport.Views;

/** A meeting page downloads a topic's document, opens it in the viewer (bars collapsing in landscape, attachment, previous and next topic, a signed copy saved) and clears the download. */
@RunWith(RobolectricTestRunner.class)
public class TopicFilesTest {
    /**
     * Two topics of meeting m1. The first (index 0, file demo-topic-1) carries one attachment,
     * demo-attachment-1. The second (index 1, demo-topic-2) has none. The same string is sent both
     * to download and to clear.
     */
    private static final String TOPICS = "{\"data\":[{\"id\":\"t1\",\"meetingId\":\"m1\",\"index\":0,"
            + "\"fileId\":\"demo-topic-1\",\"name\":\"Budget\",\"attachment\":[{\"fileId\":\"demo-attachment-1\","
            + "\"fileName\":\"Budget details.pdf\"}]},{\"id\":\"t2\",\"meetingId\":\"m1\",\"index\":1,"
            + "\"fileId\":\"demo-topic-2\",\"name\":\"Hiring\"}]}";
    /**
     * Created and started fresh before each test and stopped after it, so no test sees another's
     * files or sessions.
     */
    private StandInServer server;
    /**
     * Collects the dispatcher's answers in arrival order. awaitReplies(n) waits until there are n
     * of them, so replies.get(k) is the answer to the (k+1)th dispatch.
     */
    private final List<String> replies = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        // The downloaded and signed files are later checked on disk, so storage is reported as
        // mounted before sign-in and before any download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new StandInServer();
        // Port 0 lets the system pick a free port.
        server.start(0);
        // Signs in as the demo account against this server before any command is sent.
        StandInSignIn.signInAsDemo(server, RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void downloadedTopicsOpenInTheViewerTurnToTheNextAndAreCleared() throws Exception {
        // Built through the full lifecycle, so its decor view exists and can be passed as the
        // command's view.
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebViewProcessCommandDispatcher dispatcher = new WebViewProcessCommandDispatcher();

        dispatcher.dispatch(page, page.getWindow().getDecorView(), "downloadTopicData", TOPICS, replies::add);
        awaitReplies(1);
        // errCode 0 marks success. The whole replies list is the failure message, so a failure
        // shows every answer received so far.
        assertEquals(replies.toString(), 0, new JSONObject(replies.get(0)).optInt("errCode"));
        // Download records each file's local path under the prefix plus its file id. The ""
        // default turns a missing entry into new File(""), whose length is 0, so the check below
        // fails instead of throwing.
        File first = new File(AppCacheUtils.get("KEY_DOWNLOAD_FILE_PATH" + "demo-topic-1", ""));
        File second = new File(AppCacheUtils.get("KEY_DOWNLOAD_FILE_PATH" + "demo-topic-2", ""));
        assertTrue(first.getPath(), first.length() > 0);
        assertTrue(second.getPath(), second.length() > 0);

        // previewTopic takes a topic id (t1), not a file id. The viewer must then receive the path
        // cached for that topic's file.
        dispatcher.dispatch(page, page.getWindow().getDecorView(), "previewTopic", "{\"data\":\"t1\"}", replies::add);
        awaitReplies(2);
        // Robolectric records the start instead of running the activity, so the intent is taken
        // from the application's shadow.
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommonFilePreviewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(first.getPath(), viewer.getStringExtra("filePath"));
        // The configuration changes before the viewer is built, so the viewer is created under the
        // landscape qualifier from the start.
        RuntimeEnvironment.setQualifiers("+land"); // the bars collapse in landscape
        ActivityController<CommonFilePreviewActivity> viewerRun = Robolectric.buildActivity(CommonFilePreviewActivity.class, viewer).setup();
        Activity screen = viewerRun.get();
        TextView title = screen.findViewById(R.id.preview_title);
        assertEquals("Budget", title.getText().toString());
        // Runs the work posted while the viewer was set up, so the document view exists and is
        // loaded before it is searched for.
        ShadowLooper.idleMainLooper();
        OFDViewCtrl doc = Views.find(screen.getWindow().getDecorView(), OFDViewCtrl.class);
        // The topic's file is expected to open with three pages.
        assertEquals(3, doc.getPageCount());
        // Tapping the arrow shows the collapse layout and hides the expand one. Tapping collapse
        // brings the expand layout back.
        screen.findViewById(R.id.top_arrow_layout).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.top_collapse_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.top_expand_layout).getVisibility());
        screen.findViewById(R.id.top_collapse_layout).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.top_expand_layout).getVisibility());
        // the attachments drawer opens the topic's attachment
        ((ViewGroup) screen.findViewById(R.id.attachment_layout)).getChildAt(0).performClick();
        // The document view is looked up again after idling, so the page count is read from
        // whatever view now shows the attachment.
        ShadowLooper.idleMainLooper();
        doc = Views.find(screen.getWindow().getDecorView(), OFDViewCtrl.class);
        // The attachment is expected to have one page.
        assertEquals(1, doc.getPageCount());
        // Next goes by topic order to the second topic, "Hiring". The title changes at once, and
        // the idle afterwards lets its document load.
        screen.findViewById(R.id.next_topic_tv).performClick();
        assertEquals("Hiring", title.getText().toString());
        ShadowLooper.idleMainLooper();
        // Previous returns to the first topic.
        screen.findViewById(R.id.pre_topic_tv).performClick();
        assertEquals("Budget", title.getText().toString());
        ShadowLooper.idleMainLooper();
        // Going next again leaves the viewer on the second topic, so the signature below belongs
        // to t2.
        screen.findViewById(R.id.next_topic_tv).performClick();

        // Sign with the pencil, leave, "save" in the prompt: the signed copy is filed under the topic's id.
        ShadowLooper.idleMainLooper();
        // Switches the viewer to signing. The view is fetched again after idling, as signing may
        // work on a newly set-up view.
        screen.findViewById(R.id.sign_layout).performClick();
        ShadowLooper.idleMainLooper();
        doc = Views.find(screen.getWindow().getDecorView(), OFDViewCtrl.class);
        // Draws one stroke (down at 40,40, move to 80,60, up at 120,90) with event times 0, 10 and
        // 20 ms, all sharing down-time 0.
        doc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 40, 0));
        doc.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 80, 60, 0));
        doc.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 120, 90, 0));
        // Back with fresh ink brings up the prompt. Its em_dialog_cancel button is the choice that
        // saves.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.em_dialog_cancel).performClick();
        // The signed copy is recorded under the sign prefix plus the topic id (t2), not the file
        // id.
        File signed = new File(AppCacheUtils.get("KEY_DOWNLOAD_FILE_PATH_SIGN" + "t2", ""));
        // The copy lives in the topic's sign folder, under the same name as the downloaded file.
        assertEquals(new File(AppFileUtils.getTopicSignFilePath("t2"), second.getName()), signed);
        // ISO-8859-1 maps every byte to one character, so the binary file can be searched as text
        // for the marker the test expects.
        assertTrue(new String(Files.readAllBytes(signed.toPath()), StandardCharsets.ISO_8859_1).contains("%FXINK"));
        // Saving from the prompt also closes the viewer.
        assertTrue(screen.isFinishing());
        // Runs the viewer through the rest of its lifecycle before the files it had open are
        // cleared.
        viewerRun.pause().stop().destroy();

        // Clearing is given the same topic list. It is the third reply, and both downloaded files
        // must then be gone.
        dispatcher.dispatch(page, page.getWindow().getDecorView(), "clearDownloadFile", TOPICS, replies::add);
        awaitReplies(3);
        assertFalse(first.exists());
        assertFalse(second.exists());
    }

    @Test
    public void aSignedAttachmentIsSavedUnderItsTopic() throws Exception {
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebViewProcessCommandDispatcher dispatcher = new WebViewProcessCommandDispatcher();
        // Same download and preview of t1 as above, without the landscape switch.
        dispatcher.dispatch(page, page.getWindow().getDecorView(), "downloadTopicData", TOPICS, replies::add);
        awaitReplies(1);
        dispatcher.dispatch(page, page.getWindow().getDecorView(), "previewTopic", "{\"data\":\"t1\"}", replies::add);
        awaitReplies(2);
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<CommonFilePreviewActivity> viewerRun = Robolectric.buildActivity(CommonFilePreviewActivity.class, viewer).setup();
        Activity screen = viewerRun.get();
        ShadowLooper.idleMainLooper();
        ((ViewGroup) screen.findViewById(R.id.attachment_layout)).getChildAt(0).performClick();
        // Lets the attachment load before signing starts.
        ShadowLooper.idleMainLooper();
        screen.findViewById(R.id.sign_layout).performClick();
        ShadowLooper.idleMainLooper();
        OFDViewCtrl doc = Views.find(screen.getWindow().getDecorView(), OFDViewCtrl.class);
        // A down and an up with no move in between is enough of a stroke here.
        doc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 40, 0));
        doc.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 80, 60, 0));
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.em_dialog_cancel).performClick();
        // An attachment signed while topic t1 is open is recorded under t1's key.
        File signed = new File(AppCacheUtils.get("KEY_DOWNLOAD_FILE_PATH_SIGN" + "t1", ""));
        // The saved name is the attachment's file id plus ".pdf", not its display name "Budget
        // details.pdf".
        assertEquals(new File(AppFileUtils.getTopicSignFilePath("t1"), "demo-attachment-1.pdf"), signed);
        assertTrue(signed.length() > 0);
        viewerRun.pause().stop().destroy();
    }

    @Test
    public void aFileTheServerLacksIsNotKeptAsDownloaded() throws Exception {
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        String missing = "{\"data\":[{\"id\":\"t9\",\"meetingId\":\"m9\",\"index\":0,\"fileId\":\"no-such-file\",\"name\":\"X\"}]}";

        WebViewProcessCommandDispatcher dispatcher = new WebViewProcessCommandDispatcher();
        dispatcher.dispatch(page, page.getWindow().getDecorView(), "downloadTopicData", missing, replies::add);
        awaitReplies(1);
        // A failed download leaves no path cached for the file, so the default "" comes back.
        assertEquals("", AppCacheUtils.get("KEY_DOWNLOAD_FILE_PATH" + "no-such-file", ""));
        // the topic is known but has no file: previewing it is answered with an error
        dispatcher.dispatch(page, page.getWindow().getDecorView(), "previewTopic", "{\"data\":\"t9\"}", replies::add);
        awaitReplies(2);
        // The second reply, to previewTopic, must carry a non-zero errCode. Its text is the
        // failure message.
        assertTrue(replies.get(1), new JSONObject(replies.get(1)).optInt("errCode") != 0);
    }

    /**
     * Polls at most 100 times. Each round runs the main looper's queued work, then sleeps 50 ms to
     * give other threads time, so the wait is about 5 seconds at most.
     */
    private void awaitReplies(int count) throws InterruptedException {
        for (int i = 0; i < 100 && replies.size() < count; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Asserts the exact count, so one reply too many fails as well as one too few.
        assertEquals(replies.toString(), count, replies.size());
    }
}
