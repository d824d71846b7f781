package com.zalmevel.app.util.autoservice;

import android.content.Context;

import com.zalmevel.app.util.speech.IXunFeiRecognizerListener;

/**
 * On-device dictation: create the recognizer, set its parameters, then listen.
 */
public interface IXunFeiCoopService {

    void createRecognizer(Context context);

    boolean isListening();

    void stopListening();

    void setParameter(String key, String value);

    void startListening(IXunFeiRecognizerListener listener);

    void destroy();

    boolean isSpeechRecognizerNull();

    /**
     * Maps a logical key name (e.g. "DOMAIN", "VAD_EOS") to the recognizer's parameter name.
     */
    String getParameterConfig(String key);
}
