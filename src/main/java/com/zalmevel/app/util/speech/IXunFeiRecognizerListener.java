package com.zalmevel.app.util.speech;

import android.os.Bundle;

/**
 * Events of an on-device dictation session; onResult gets the recognised text.
 */
public interface IXunFeiRecognizerListener {

    void onVolumeChanged(int volume, byte[] data);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResult(String result, boolean isLast);

    void onError(int errorCode, String errorDescription);

    void onEvent(int eventType, int arg1, int arg2, Bundle bundle);
}
