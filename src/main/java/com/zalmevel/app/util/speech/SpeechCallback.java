package com.zalmevel.app.util.speech;

/**
 * Results of a dictation session started through SpeechUtil.
 */
public interface SpeechCallback {

    void onVolumeChanged(int volume, byte[] data);

    void onResult(String result, boolean isLast);

    void onError(String error);
}
