package com.zalmevel.app.util.speech;

import android.os.Bundle;

/**
 * Events of a streaming speech-to-text session, plus the settings the session asks its listener.
 */
public interface IXunFeiSpeechRecognizerListener {

    void onInitError(String errorCode);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onError(int errorCode, String errorDescription);

    void onVolumeChanged(int volume, byte[] data);

    void onEvent(int eventType, int arg1, int arg2, Bundle bundle);

    /**
     * @param result the text recognised so far
     */
    void onResult(StringBuffer result, boolean isLast);

    /**
     * @return whether the device's own speech SDK configuration is used
     */
    boolean isSupportVoiceSdk();

    /**
     * @return the silence, in ms, after which speech counts as ended
     */
    int getVoiceBusinessVadEos();
}
