/*
 * Speaks text aloud with the iFlytek cloud speech synthesizer, held in the public mTts field.
 * playVoice creates and configures the synthesizer on its first call only, then starts speaking.
 * InitCallBack reports whether speaking started, and the SimpleCallback fires when the speech
 * ends. stopVoice and isSpeaking both treat a missing synthesizer as idle.
 */
package com.zalmevel.app.iflytek.speech;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.iflytek.cloud.SpeechSynthesizer;
import com.zalmevel.app.util.NumberUtil;
import com.zalmevel.app.util.callback.SimpleCallback;

public class XunFeiVoiceUtil {
    public SpeechSynthesizer mTts;

    public void stopVoice() {
        if (mTts != null && mTts.isSpeaking()) {
            mTts.stopSpeaking();
        }
    }

    public boolean isSpeaking() {
        if (mTts != null) {
            return mTts.isSpeaking();
        }
        return false;
    }

    /**
     * Passes no voice value, so a newly created synthesizer gets speed 50.
     */
    public void playVoice(String content, Context context, InitCallBack callback,
                          SimpleCallback simpleCallback) {
        playVoice(content, null, context, callback, simpleCallback);
    }

    public void playVoice(String content, String voice, Context context, InitCallBack callback,
                          SimpleCallback simpleCallback) {
        try {
            // All parameters, speed included, are set only when the synthesizer is first created,
            // so a voice value passed on later calls has no effect.
            if (mTts == null) {
                mTts = SpeechSynthesizer.createSynthesizer(context, null);
                mTts.setParameter("engine_type", "cloud");
                mTts.setParameter("voice_name", "vixq");
                if (TextUtils.isEmpty(voice)) {
                    mTts.setParameter("speed", "50");
                } else {
                    try {
                        // voice holds the speed. Values from 1 to 99 are kept and anything else
                        // uses 50; for example, 80 gives speed 80, while 0 or 100 gives 50.
                        int parseInt = NumberUtil.parseInt(voice, 50);
                        if (parseInt > 0 && parseInt < 100) {
                            mTts.setParameter("speed", String.valueOf(parseInt));
                        } else {
                            mTts.setParameter("speed", "50");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mTts.setParameter("speed", "50");
                    }
                }
                mTts.setParameter("pitch", "50");
                mTts.setParameter("volume", "50");
                mTts.setParameter("stream_type", "3");
            }
            int code = mTts.startSpeaking(content, new MySynthesizerListener() {
                @Override
                public void onSpeakEnd() {
                    if (simpleCallback != null) {
                        simpleCallback.onCallback();
                    }
                }

                @Override
                public void onEvent(int i, int i1, int i2, Bundle bundle) {

                }

                @Override
                public void onSpeakStart() {

                }
            });
            // A nonzero start code reports fail and zero reports onSuccess. An exception also
            // reports fail.
            if (code != 0) {
                // callback is called without a null check on every path, so it must not be null.
                callback.fail();
            } else {
                callback.onSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.fail();
        }
    }

    /**
     * Reports only whether synthesis started, not when it finished.
     */
    public interface InitCallBack {
        void onSuccess();

        void fail();
    }
}
