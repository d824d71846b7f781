// Stand-in for the iFlytek MSC speech SDK (Msc.jar), which no public registry serves.
// There is no iFlytek engine or microphone input here, so a session hears silence: after
// startListening it reports onBeginOfSpeech, and when the front silence ("vad_bos" ms, default
// 5000) has passed or stopListening is called, onEndOfSpeech and then onError(10118, no speech),
// as the SDK does when nothing was said. Listeners run on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private RecognizerListener listener;
    private Runnable timeout;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> initListener.onInit(0));
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if (key == null) {
            return false;
        }
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startListening(RecognizerListener l) {
        if (l == null) {
            return SpeechError.INVALID_PARAM;
        }
        cancelSession();
        listener = l;
        final RecognizerListener current = l;
        main.post(current::onBeginOfSpeech);
        long bos;
        try {
            bos = Long.parseLong(params.containsKey("vad_bos") ? params.get("vad_bos") : "5000");
        } catch (NumberFormatException e) {
            bos = 5000;
        }
        timeout = () -> endSession(current);
        main.postDelayed(timeout, bos);
        return 0;
    }

    public void stopListening() {
        if (listener != null) {
            endSession(listener);
        }
    }

    public boolean isListening() {
        return listener != null;
    }

    public boolean destroy() {
        cancelSession();
        return true;
    }

    private void endSession(RecognizerListener l) {
        if (listener != l) {
            return;
        }
        cancelSession();
        main.post(() -> {
            l.onEndOfSpeech();
            l.onError(new SpeechError(SpeechError.NO_SPEECH));
        });
    }

    private void cancelSession() {
        if (timeout != null) {
            main.removeCallbacks(timeout);
            timeout = null;
        }
        listener = null;
    }
}
