/*
 * Wraps the iFlytek SpeechRecognizer behind the app's IXunFeiCoopService interface.
 * createRecognizer must run first: until then every other call does nothing, isListening returns
 * false and isSpeechRecognizerNull returns true. startListening adapts the SDK's
 * RecognizerListener to the app's IXunFeiRecognizerListener, turning each RecognizerResult into
 * text with XunfeiParser and each SpeechError into a code and a description. getParameterConfig
 * maps the app's upper-case key names to the lower-case parameter names that setParameter expects.
 */
package com.zalmevel.app.iflytek.autoservice;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.zalmevel.app.iflytek.speech.XunfeiParser;
import com.zalmevel.app.util.autoservice.IXunFeiCoopService;
import com.zalmevel.app.util.speech.IXunFeiRecognizerListener;

public class IXunFeiCoopServiceImp implements IXunFeiCoopService {

    // 语音识别核心类
    private SpeechRecognizer speechRecognizer;

    @Override
    public void createRecognizer(Context context) {
        // Created with no init listener, so initialisation results are not reported through this
        // class.
        speechRecognizer = SpeechRecognizer.createRecognizer(context, null);
    }

    @Override
    public boolean isListening() {
        if (speechRecognizer != null) {
            return speechRecognizer.isListening();
        } else {
            return false;
        }
    }

    @Override
    public void stopListening() {
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
        }
    }

    @Override
    public void setParameter(String key, String value) {
        if (speechRecognizer != null) {
            speechRecognizer.setParameter(key, value);
        }
    }

    @Override
    public void startListening(IXunFeiRecognizerListener listener) {
        // With no recognizer or a null listener nothing starts and no callback ever fires.
        if (speechRecognizer != null && listener != null) {
            speechRecognizer.startListening(new RecognizerListener() {
                @Override
                public void onVolumeChanged(int volume, byte[] bytes) {
                    listener.onVolumeChanged(volume, bytes);
                }

                @Override
                public void onBeginOfSpeech() {
                    listener.onBeginOfSpeech();
                }

                @Override
                public void onEndOfSpeech() {
                    listener.onEndOfSpeech();
                }

                @Override
                public void onResult(RecognizerResult recognizerResult, boolean isLast) {
                    // A null result is dropped; otherwise the parsed text and the SDK's isLast
                    // flag reach the listener together.
                    if (recognizerResult != null) {
                       String data = XunfeiParser.parseRecognizerResult(recognizerResult.getResultString());
                        listener.onResult(data, isLast);
                    }
                }

                @Override
                public void onError(SpeechError speechError) {
                    // A null error is dropped rather than forwarded.
                    if (speechError != null) {
                        listener.onError(speechError.getErrorCode(), speechError.getErrorDescription());
                    }
                }

                @Override
                public void onEvent(int i, int i1, int i2, Bundle bundle) {
                    listener.onEvent(i, i1, i2, bundle);
                }
            });
        }
    }

    @Override
    public void destroy() {
        if (speechRecognizer != null) {
            // The field is not cleared, so isSpeechRecognizerNull keeps returning false after
            // destroy.
            speechRecognizer.destroy();
        }
    }

    @Override
    public boolean isSpeechRecognizerNull() {
        return speechRecognizer == null;
    }

    @Override
    public String getParameterConfig(String key) {
        // Null or empty keys, like unknown ones, yield an empty string; matching is
        // case-sensitive, e.g. "VAD_EOS" gives "vad_eos" but "vad_eos" gives "".
        if (!TextUtils.isEmpty(key)) {
            switch (key) {
                case "DOMAIN":
                    return "domain";
                case "VAD_BOS":
                    return "vad_bos";
                case "VAD_EOS":
                    return "vad_eos";
                case "AUDIO_FORMAT":
                    return "audio_format";
                case "ASR_PTT":
                    return "asr_ptt";
                case "ASR_AUDIO_PATH":
                    return "asr_audio_path";
                default:
                    return "";
            }
        }
        return "";
    }

}
