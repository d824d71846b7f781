// Stand-in for the iFlytek MSC speech SDK (Msc.jar), which no public registry serves.
// There is no iFlytek engine or audio output here, so speaking is silent but keeps the SDK's
// course and timing: startSpeaking returns 0, reports onSpeakBegin, and after the time the text
// takes at the set "speed" (0-100, 50 = about four characters a second) onCompleted(null).
// stopSpeaking ends it without onCompleted. Listeners run on the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private Runnable completion;

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener initListener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (initListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> initListener.onInit(0));
        }
        return synthesizer;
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

    public int startSpeaking(String text, SynthesizerListener listener) {
        if (TextUtils.isEmpty(text)) {
            return SpeechError.INVALID_PARAM;
        }
        stopSpeaking();
        int speed;
        try {
            speed = Integer.parseInt(params.containsKey("speed") ? params.get("speed") : "50");
        } catch (NumberFormatException e) {
            speed = 50;
        }
        speed = Math.max(1, Math.min(100, speed));
        long duration = text.length() * 250L * 50 / speed;
        Runnable done = new Runnable() {
            @Override
            public void run() {
                if (completion == this) {
                    completion = null;
                    if (listener != null) {
                        listener.onCompleted(null);
                    }
                }
            }
        };
        completion = done;
        if (listener != null) {
            main.post(listener::onSpeakBegin);
        }
        main.postDelayed(done, duration);
        return 0;
    }

    public boolean isSpeaking() {
        return completion != null;
    }

    public void stopSpeaking() {
        if (completion != null) {
            main.removeCallbacks(completion);
            completion = null;
        }
    }
}
