package com.zalmevel.app.iflytek.speech;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;

/**
 * Synthesizer listener that reduces the SDK callbacks to start and end of speaking; the end is
 * reported whether speaking finished or failed.
 */
public abstract class MySynthesizerListener implements SynthesizerListener {

    public abstract void onSpeakStart();

    public abstract void onSpeakEnd();

    @Override
    public void onSpeakBegin() {
        onSpeakStart();
    }

    @Override
    public void onCompleted(SpeechError error) {
        onSpeakEnd();
    }
}
