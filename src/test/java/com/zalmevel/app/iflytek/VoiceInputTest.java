/*
 * Tests dictation end to end. A scripted AudioRecord source feeds PCM samples to whatever recorder
 * the code under test opens. Each test collects those recorders in a concurrent set, so it can
 * check afterwards that one was opened and that it ended uninitialized. The first test goes
 * through ContainerActivity's voice-input page and a touch on its microphone view; the second
 * drives the speech service from EmobileServiceLoader directly. Results arrive off the test
 * thread, so both tests poll with waitFor, and tearDown clears the shadow source after each test.
 */
package com.zalmevel.app.iflytek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zalmevel.app.imkit.ContainerActivity;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imkit.fragment.VoiceInputFragment;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IXunFeiIMService;
import com.zalmevel.app.util.speech.IXunFeiSpeechRecognizerListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import android.media.AudioRecord;

import org.robolectric.android.controller.ActivityController;

import java.nio.ByteBuffer;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.nio.ByteOrder;

import standin.emsdk.ShadowEmCommonEngine;

/**
 * Holding the microphone on the dictation page records and streams the audio to the speech
 * engine; the text it hears lands in the text box at the cursor, between the text typed before.
 * Leaving the page releases the microphone. Audio a caller writes to a live session is heard too;
 * stopping listens no more, and destroying lets the microphone go.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowEmCommonEngine.class)
public class VoiceInputTest {

    /** A microphone that picks up the spoken clip once, then silence. */
    private static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * The whole recording played back in order, held by reference as passed in.
         */
        private final byte[] clip;
        /**
         * Read position in clip; it advances by each chunk handed out and stays at clip.length
         * once the clip is used up.
         */
        private int at;

        Microphone(byte[] clip) {
            this.clip = clip;
        }

        /**
         * Copies up to size bytes of the clip. Once the clip is spent, it zero-fills the requested
         * range and sleeps 5 ms, so a read never comes back short or empty and a reading loop is
         * slowed instead of spinning.
         */
        @Override
        public synchronized int readInByteArray(byte[] audio, int offset, int size, boolean blocking) {
            // Example: with the 18000-byte clip, at 17000 and size 4096, n is 1000; on the next
            // call n is 0 and the read falls through to silence.
            int n = Math.min(size, clip.length - at);
            if (n > 0) {
                System.arraycopy(clip, at, audio, offset, n);
                at += n;
                return n;
            }
            // Fills exactly offset up to offset + size, matching the size returned, so the caller
            // gets a full buffer of silence.
            java.util.Arrays.fill(audio, offset, offset + size, (byte) 0);
            SystemClock.sleep(5);
            return size;
        }
    }

    /**
     * ShadowAudioRecord keeps the provider statically, so without this a later test would read
     * from this test's microphone.
     */
    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void heldMicrophoneWritesWhatIsHeardAtTheCursor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the page is opened, so recording is permitted when the microphone is
        // pressed.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // "hello world" spoken between silences, in 16-bit samples (the stand-in hears printable codes)
        ByteBuffer pcm = ByteBuffer.allocate(2 * 9000).order(ByteOrder.LITTLE_ENDIAN);
        // 3000 zero samples (6000 bytes) lead the clip; with 9000 samples in all and 11 character
        // samples after them, 5989 zero samples trail.
        for (int i = 0; i < 3000; i++) {
            pcm.putShort((short) 0);
        }
        for (char c : "hello world".toCharArray()) {
            // Each character becomes one little-endian 16-bit sample holding its code.
            pcm.putShort((short) c);
        }
        Microphone microphone = new Microphone(pcm.array());
        Set<AudioRecord> records = new CopyOnWriteArraySet<>();
        // Every AudioRecord created while this provider is set is recorded and gets the same
        // Microphone, so a second recorder would read on from where the first stopped.
        ShadowAudioRecord.setSourceProvider(record -> {
            records.add(record);
            return microphone;
        });

        // The fragment's arguments (starting text and 600) are merged into the container's extras
        // next to the voice-input type.
        Intent open = new Intent(app, ContainerActivity.class)
                .putExtra(ContainerActivity.EXTRA_TYPE, ContainerActivity.TYPE_VOICE_INPUT)
                .putExtras(VoiceInputFragment.newInstance("Note: .", 600).getArguments());
        ActivityController<ContainerActivity> controller = Robolectric.buildActivity(ContainerActivity.class, open).setup();
        ContainerActivity page = controller.get();
        // Runs work posted during setup before the views are looked up.
        ShadowLooper.idleMainLooper();
        EditText text = page.findViewById(R.id.input_edittext);
        // The cursor goes after "Note: " (index 6) and before the ".", so the heard text should
        // land between them.
        text.setSelection("Note: ".length());
        View mic = page.findViewById(R.id.image);

        long now = SystemClock.uptimeMillis();
        // The press stays down until the text is in the box; the matching ACTION_UP comes only
        // after that.
        mic.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        waitFor(() -> text.getText().toString().contains("hello world"));
        // Release 50 ms after the press; the loop after it gives the main looper 20 rounds of
        // about 20 ms to finish what the stop posts.
        mic.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Inserting "hello world" at index 6 of "Note: ." gives "Note: hello world.".
        assertEquals("Note: hello world.", text.getText().toString());

        // leaving the page lets the microphone go
        controller.pause().stop().destroy();
        // One recorder across the whole press and release; STATE_UNINITIALIZED after destroy shows
        // it was released.
        assertEquals(1, records.size());
        assertEquals(AudioRecord.STATE_UNINITIALIZED, records.iterator().next().getState());
    }

    /**
     * Like a BooleanSupplier, but it may throw checked exceptions.
     */
    private interface Condition {
        boolean met() throws Exception;
    }

    /**
     * Polls up to 300 rounds of a main-looper idle plus a 20 ms sleep (about 6 s). The final
     * assertion checks again, so a timeout fails with a message rather than passing.
     */
    private static void waitFor(Condition condition) throws Exception {
        for (int i = 0; i < 300 && !condition.met(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.met());
    }

    @Test
    public void audioWrittenToALiveSessionIsHeardUntilListeningStops() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Set<AudioRecord> records = new CopyOnWriteArraySet<>();
        ShadowAudioRecord.setSourceProvider(record -> {
            records.add(record);
            // Endless zero audio at about one read per 20 ms; an interrupt ends the read with 0
            // bytes instead of throwing.
            return new ShadowAudioRecord.AudioRecordSource() { // a quiet room, at about real pace
                @Override
                public int readInByteArray(byte[] audio, int offset, int size, boolean blocking) {
                    java.util.Arrays.fill(audio, offset, offset + size, (byte) 0);
                    try { Thread.sleep(20); } catch (InterruptedException e) { return 0; }
                    return size;
                }
            };
        });
        Set<String> heard = new CopyOnWriteArraySet<>();
        // The service comes from the loader, not from a page, so no view is involved in this test.
        IXunFeiIMService speech = EmobileServiceLoader.load(IXunFeiIMService.class);
        // The id 4242 given here is the same one passed to stopListen below.
        speech.setLiveSpeechistener(speech.initAudioRecord(), 4242, new IXunFeiSpeechRecognizerListener() {
            @Override public void onInitError(String errorCode) { }
            @Override public void onBeginOfSpeech() { }
            @Override public void onEndOfSpeech() { }
            @Override public void onError(int errorCode, String errorDescription) { }
            @Override public void onVolumeChanged(int volume, byte[] data) { }
            @Override public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) { }
            // Only results are kept; a set stores repeated results with the same text once.
            @Override public void onResult(StringBuffer result, boolean isLast) { heard.add(result.toString()); }
            @Override public boolean isSupportVoiceSdk() { return true; }
            @Override public int getVoiceBusinessVadEos() { return 1600; }
        });
        // Twelve samples, one per character of "good morning" (24 bytes).
        ByteBuffer pcm = ByteBuffer.allocate(2 * 12).order(ByteOrder.LITTLE_ENDIAN);
        for (char c : "good morning".toCharArray()) {
            pcm.putShort((short) c);
        }
        // These bytes enter the live session beside the quiet microphone audio; the wait then
        // looks for exactly this phrase among the results.
        speech.writeAudio(pcm.array());
        waitFor(() -> heard.contains("good morning"));

        // stopListen ends listening for session 4242 and onDestroy lets the recorder go; the
        // checks expect one recorder, now uninitialized.
        speech.stopListen(4242);
        speech.onDestroy();
        assertEquals(1, records.size());
        assertEquals(AudioRecord.STATE_UNINITIALIZED, records.iterator().next().getState());
    }
}
