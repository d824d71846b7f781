package com.zalmevel.app.imkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.media.AudioRecord;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalmevel.app.basekit.base.BaseApplication;
import com.zalmevel.app.imkit.audio.AudioPlayManager;
import com.zalmevel.app.imkit.widget.chat.VoiceMessageView;
import com.zalmevel.app.imlib.sdk.SdkOpCode;
import com.zalmevel.app.util.language.LanguageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.emsdk.ShadowEmCommonEngine;
import standin.imengine.ShadowIMSdkEngine;
import standin.server.StandInServer;
import testsupport.ChatScreen;
import testsupport.StandInSignIn;

/** Hold-to-talk in the chat records from the microphone, uploads the file and sends a voice message
 * (slid away it cancels or turns to text); a tap on a voice bubble plays it (a received one is fetched
 * from the file server first). */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class, shadows = ShadowEmCommonEngine.class)
public class VoiceMessageTest {

    @Test
    public void recordSendAndPlayVoice() throws Exception {
        StandInServer server = new StandInServer();
        server.start(0);
        StandInSignIn.signInAsDemo(server, RuntimeEnvironment.getApplication());
        Activity screen = MessageBubbleTest.openChatWithBob();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the microphone: a 440 Hz tone, delivered at about real pace
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long n;
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = offset; i + 1 < offset + size; i += 2, n++) {
                    short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 16000.0));
                    data[i] = (byte) s;
                    data[i + 1] = (byte) (s >> 8);
                }
                try { Thread.sleep(5); } catch (InterruptedException e) { return 0; }
                return size;
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        View root = screen.getWindow().getDecorView();

        Button voice = findText(root, Button.class, LanguageUtil.getTextFromId("", "Voice"));
        voice.performClick();
        TextView talk = findText(root, TextView.class, LanguageUtil.getTextFromId("66586", "按住 说话"));
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2300));
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        VoiceMessageView mine = null;
        for (int i = 0; i < 50 && (mine == null || mine.getMessage().fileId == null || mine.getMessage().fileId.isEmpty()
                || !mine.getMessage().status.isSuccess()); i++) {
            Thread.sleep(100);
            MessageBubbleTest.settle();
            mine = MessageBubbleTest.row(root, VoiceMessageView.class);
        }
        assertNotNull(mine);
        assertEquals("2\"", ((TextView) mine.findViewById(R.id.rc_time)).getText().toString());
        String fileId = mine.getMessage().fileId;
        // the voice went out as a voice message (type 3) with the uploaded file and its length
        String sent = mine.getMessage().message.getMsg();
        assertTrue(sent, sent.contains("\"type\":\"3\"") && sent.contains(fileId) && sent.contains("\"d\":\"2\""));

        mine.findViewById(R.id.layout_start_stop).performClick();
        waitForPlaying(mine.getMessage().id);
        assertTrue(AudioPlayManager.getInstance().get_mediaPlayer().isPlaying());

        // Bob answers with a voice message of that file: a tap fetches it from the file server and plays it
        ShadowIMSdkEngine.engine().sendBodyFromUser("c1", "u2", "c1", "u1",
                "{\"type\":\"3\",\"dt\":[{\"video\":{\"id\":\"" + fileId + "\",\"src\":\"" + fileId + "\",\"d\":\"2\"}}]}");
        MessageBubbleTest.settle();
        VoiceMessageView his = MessageBubbleTest.row(root, VoiceMessageView.class, "u2");
        assertEquals(View.VISIBLE, his.findViewById(R.id.rc_voice_unread).getVisibility());
        his.findViewById(R.id.layout_start_stop).performClick();
        waitForPlaying(his.getMessage().id);
        assertTrue(new java.io.File(his.getMessage().file).length() > 44);
        assertTrue(AudioPlayManager.getInstance().get_mediaPlayer().isPlaying());
    }

    /**
     * Held talk button: sliding up-left before letting go cancels (nothing is sent); sliding up-right
     * turns what was said into text, which is offered and sent as a text message.
     */
    @Test
    public void slideLeftCancelsAndSlideRightSendsWhatWasSaidAsText() throws Exception {
        StandInServer server = new StandInServer();
        server.start(0);
        StandInSignIn.signInAsDemo(server, RuntimeEnvironment.getApplication());
        Activity screen = MessageBubbleTest.openChatWithBob();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the microphone: each recorder opened while the user speaks hears the words once, then silence
        // (the speech stand-in hears printable samples); one opened before hears silence
        boolean[] speaking = {false};
        java.util.Map<AudioRecord, String> heardBy = new java.util.concurrent.ConcurrentHashMap<>();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                String words = heardBy.computeIfAbsent(record, r -> speaking[0] ? "send the report" : "");
                java.util.Arrays.fill(data, offset, offset + size, (byte) 0);
                for (int i = offset, at = 0; at < words.length() && i + 1 < offset + size; i += 2) {
                    data[i] = (byte) words.charAt(at++);
                }
                heardBy.put(record, "");
                try { Thread.sleep(5); } catch (InterruptedException e) { return 0; }
                return size;
            }
        });
        View root = screen.getWindow().getDecorView();
        findText(root, Button.class, LanguageUtil.getTextFromId("", "Voice")).performClick();
        TextView talk = findText(root, TextView.class, LanguageUtil.getTextFromId("66586", "按住 说话"));

        hold(talk, 0.25f);
        for (int i = 0; i < 10; i++) { // a voice would be uploaded, then sent
            Thread.sleep(100);
            MessageBubbleTest.settle();
        }
        assertEquals(0, ShadowIMSdkEngine.engine().requestCount(SdkOpCode.kOPSendSingleMsg));

        speaking[0] = true;
        View panel = hold(talk, 0.75f);
        TextView heard = panel.findViewById(R.id.et_recognizer_result);
        for (int i = 0; i < 50 && !"send the report".equals(heard.getText().toString()); i++) {
            Thread.sleep(100);
            MessageBubbleTest.settle();
        }
        assertEquals("send the report", heard.getText().toString());
        panel.findViewById(R.id.btn_check_sure).performClick();
        MessageBubbleTest.settle();
        assertNotNull(ChatScreen.row(root, "send the report"));
        assertEquals(1, ShadowIMSdkEngine.engine().requestCount(SdkOpCode.kOPSendSingleMsg));
    }

    /** Presses the talk button, slides up in the recording popup to the given fraction of its width, holds and lets go. */
    private static View hold(TextView talk, float across) throws Exception {
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View popup = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View arc = popup.findViewById(R.id.arcView);
        int[] at = new int[2];
        arc.getLocationOnScreen(at);
        float x = arc.getWidth() * across;
        // above the popup's bottom band (two 35 dp curves tall), where the side picks cancel or to-text
        float y = at[1] + arc.getHeight() - 2 * 35 * arc.getResources().getDisplayMetrics().density - 1;
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        MessageBubbleTest.settle();
        return popup;
    }

    private static void waitForPlaying(String messageId) throws Exception {
        for (int i = 0; i < 50 && !messageId.equals(AudioPlayManager.getInstance().getPlayingUriId()); i++) {
            Thread.sleep(100);
            MessageBubbleTest.settle();
        }
        assertEquals(messageId, AudioPlayManager.getInstance().getPlayingUriId());
    }

    private static <T extends View> T findText(View view, Class<T> type, String text) {
        if (type.isInstance(view) && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findText(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
