/*
 * Checks VoiceToTextUtils on two extracted tracks. A pass-through AAC decoder copies its input to
 * its output unchanged, so the PCM samples written here are what reaches recognition. Each
 * startListening call gets a fresh callback that appends "id|text|state" to the shared done list.
 * waitFor polls the size of that list, so the second run starts only after the first has
 * completed.
 */
package com.zalmevel.app.iflytek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaFormat;

import com.zalmevel.app.imkit.utils.audio.VoiceToTextUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.emsdk.ShadowEmCommonEngine;

/** A received voice message turned into text: its decoded audio goes to the speech engine and the
 * text the engine hears comes back as the finished result; a message of silence ends with "no words". */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowEmCommonEngine.class)
public class VoiceMessageToTextTest {
    /**
     * A concurrent list, because completions may be appended off the test thread while the test
     * reads its size.
     */
    private final List<String> done = new CopyOnWriteArrayList<>();

    @Test
    public void voiceMessageBecomesTheTextHeardAndSilenceEndsEmpty() throws Exception {
        // Registers an AAC decoder whose codec copies input to output, with 16 KiB buffers each
        // way.
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(16 * 1024, 16 * 1024,
                (in, out) -> out.put(in)));
        ByteBuffer pcm = ByteBuffer.allocate(2 * 12000).order(ByteOrder.LITTLE_ENDIAN);
        // 5000 silent samples, then 8 character samples; 12000 − 5008 = 6992 zero samples follow.
        for (int i = 0; i < 5000; i++) {
            pcm.putShort((short) 0);
        }
        for (char c : "hi there".toCharArray()) {
            pcm.putShort((short) c);
        }
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 16000, 1);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/voice/a.aac"), audio, pcm.array());
        // 8000 zero bytes: a track that holds only silence.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/voice/quiet.aac"), audio, new byte[8000]);

        VoiceToTextUtils.getInstance().startListening("/voice/a.aac", callback());
        waitFor(() -> done.size() == 1);
        // The first track completes with its text and state 1; the silent one below completes with
        // empty text and state 3.
        assertEquals("/voice/a.aac|hi there|1", done.get(0));

        VoiceToTextUtils.getInstance().startListening("/voice/quiet.aac", callback());
        waitFor(() -> done.size() == 2);
        assertEquals("/voice/quiet.aac||3", done.get(1));
    }

    private VoiceToTextUtils.VoiceToTextCallBack callback() {
        return new VoiceToTextUtils.VoiceToTextCallBack() {
            @Override public void onCompelte(String voiceId, String text, int state) { done.add(voiceId + "|" + text + "|" + state); }
            @Override public void onResult(String path, String text) { }
        };
    }

    /**
     * Up to 300 rounds of 20 ms; the failure message lists what has completed so far.
     */
    private void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out " + done, condition.getAsBoolean());
    }
}
