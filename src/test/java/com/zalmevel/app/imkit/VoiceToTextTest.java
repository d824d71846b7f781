/*
 * Checks that VoiceToTextUtils sends the decoded audio of a voice file to the recognizer labelled
 * as 16 kHz linear PCM, and that a file with no audio track still reaches the caller's completion
 * callback. The nested ShadowEngine takes the place of EmCommonEngine's native calls. It stores
 * every request JSON in a shared static list and, when the registered callback is a
 * CommonSdkCallback, answers it on the spot. The test installs a pass-through AAC decoder and fake
 * extractor tracks, starts listening, then polls that list and the completion list while idling
 * the main looper. The list is cleared between the two cases so that the second can assert that
 * nothing was sent.
 */
package com.zalmevel.app.imkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaFormat;

import com.zalmevel.app.emcommonlib.sdk.CommonCallBackMap;
import com.zalmevel.app.emcommonlib.sdk.CommonSdkCallback;
import com.zalmevel.app.emcommonlib.sdk.EmCommonEngine;
import com.zalmevel.app.imkit.utils.audio.VoiceToTextUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Voice to text of a received voice file: its decoded 16 kHz PCM goes to the recognizer as 16 kHz audio,
 * and a file without audio still ends with a (empty) result instead of never answering. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = VoiceToTextTest.ShadowEngine.class)
public class VoiceToTextTest {

    /** The speech engine's native entry: records each request and answers it at once. */
    @Implements(EmCommonEngine.class)
    public static class ShadowEngine {
        /**
         * Shared by every shadow instance and read straight from the test and its helpers; a
         * CopyOnWriteArrayList lets requests be appended while the test thread reads or copies the
         * list.
         */
        static final List<String> requests = new CopyOnWriteArrayList<>();
        /**
         * Pre-incremented on each call, so the first id handed out is 101.
         */
        static long nextId = 100;

        /**
         * Synchronized so that two concurrent callers can never be given the same id.
         */
        @Implementation
        protected synchronized long EmCommonMakeId() {
            return ++nextId;
        }

        /**
         * Records the raw JSON first, so that even unanswered requests are visible to the test,
         * and always reports the call as accepted.
         */
        @Implementation
        protected boolean EmCommonAsyncCall(long traceId, long reqId, int opCode, String json) {
            requests.add(json);
            Object callback = CommonCallBackMap.getCallback(reqId);
            // The instanceof check also covers a request id with no registered callback; such a
            // request is recorded but gets no answer.
            if (callback instanceof CommonSdkCallback) {
                ((CommonSdkCallback) callback).onSuccess(String.valueOf(reqId), "{\"code\":0}");
            }
            return true;
        }
    }

    /**
     * One entry per completion, formatted "voiceId|text|state".
     */
    private final List<String> done = new CopyOnWriteArrayList<>();

    @Test
    public void decodedVoiceGoesOutAt16kAndSilentFileStillAnswers() throws Exception {
        // Input and output buffers are 16 KiB each, and the lambda copies every input buffer to
        // the output unchanged, so the "decoded" PCM is exactly the track's bytes.
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(16 * 1024, 16 * 1024,
                (in, out) -> out.put(in)));
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 16000, 1);
        // 16000 zero bytes of 16-bit mono at 16 kHz is 8000 samples, or half a second of silence.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/voice/a.aac"), audio, new byte[16000]);

        VoiceToTextUtils.getInstance().startListening("/voice/a.aac", callback());
        // The first request must carry status 0 and the last one status 2, so at least two
        // requests went out.
        waitFor(() -> last() != null && last().optInt("status") == 2);
        assertTrue(ShadowEngine.requests.size() >= 2);
        JSONObject first = new JSONObject(ShadowEngine.requests.get(0));
        assertEquals(0, first.getInt("status"));
        assertEquals("audio/L16;rate=16000", first.getJSONObject("data").getString("format"));
        assertEquals("audio/L16;rate=16000", last().getJSONObject("data").getString("format"));

        // A file whose only track is video: nothing to recognize, the caller still gets its answer.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/voice/b.mp4"),
                MediaFormat.createVideoFormat("video/avc", 16, 16), new byte[100]);
        // Drops the first case's requests so that the emptiness check below only sees the second
        // file.
        ShadowEngine.requests.clear();
        VoiceToTextUtils.getInstance().startListening("/voice/b.mp4", callback());
        waitFor(() -> !done.isEmpty());
        // voiceId "/voice/b.mp4", empty text and state 3 join to "/voice/b.mp4||3", and the list's
        // brackets show that exactly one completion arrived.
        assertEquals("[/voice/b.mp4||3]", done.toString());
        assertTrue(ShadowEngine.requests.isEmpty());
    }

    private VoiceToTextUtils.VoiceToTextCallBack callback() {
        return new VoiceToTextUtils.VoiceToTextCallBack() {
            @Override public void onCompelte(String voiceId, String text, int state) { done.add(voiceId + "|" + text + "|" + state); }
            @Override public void onResult(String path, String text) { }
        };
    }

    /**
     * Returns null while nothing has been sent yet, or when the last request is not valid JSON, so
     * that conditions read either case as "not yet".
     */
    private static JSONObject last() {
        try {
            int n = ShadowEngine.requests.size();
            return n == 0 ? null : new JSONObject(ShadowEngine.requests.get(n - 1));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Up to 200 rounds of 20 ms, about four seconds plus idling; on failure the message shows the
     * request count and at most 300 characters of the first request.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out " + ShadowEngine.requests.size() + " " + (ShadowEngine.requests.isEmpty() ? "" : ShadowEngine.requests.get(0).substring(0, Math.min(300, ShadowEngine.requests.get(0).length()))), condition.getAsBoolean());
    }
}
