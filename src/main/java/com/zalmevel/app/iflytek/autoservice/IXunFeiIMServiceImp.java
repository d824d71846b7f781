/*
 * Adapts the app's IXunFeiSpeechRecognizerListener to AppSpeechRecognizerListener and forwards
 * every other call to the static AppSpeechRecognizer, so all instances share one recorder and one
 * set of session state. The two listener setters build the same adapter and differ only in the op
 * code returned by getMethodType. AppSpeechRecognizer's notification handler reads that code to
 * pick the result format: streamed partial text with a status for voice-to-text, one final text
 * for speech-to-text. Both setters start recording at once on the given AudioRecord, so
 * initAudioRecord comes first, stopRecord or stopListen ends the capture and release frees the
 * recorder.
 */
package com.zalmevel.app.iflytek.autoservice;

import android.media.AudioRecord;
import android.os.Bundle;

import com.iflytek.cloud.SpeechError;
import com.zalmevel.app.emcommonlib.sdk.EmOpCode;
import com.zalmevel.app.iflytek.speech.AppSpeechRecognizer;
import com.zalmevel.app.iflytek.speech.AppSpeechRecognizerListener;
import com.zalmevel.app.util.autoservice.IXunFeiIMService;
import com.zalmevel.app.util.speech.IXunFeiSpeechRecognizerListener;

public class IXunFeiIMServiceImp implements IXunFeiIMService {
    @Override
    public void setSpeechServiceListener(AudioRecord record, long traceId, IXunFeiSpeechRecognizerListener listener) {
        // With a null listener nothing is registered and recording does not start.
        if (null != listener) {
            AppSpeechRecognizer.setSpeechServiceListener(record, traceId, new AppSpeechRecognizerListener() {
                @Override
                public int getMethodType() {
                    // Selects the streamed format: each result carries a status, 2 marking the
                    // last, and is merged into the running text before delivery.
                    return EmOpCode.kOPIflytekVoiceToTxt.getCode();
                }

                @Override
                public void onInitError(String code) {
                  listener.onInitError(code);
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
                public void onError(SpeechError speechError) {
                    // Null errors are dropped; otherwise only the code and the description are
                    // passed on.
                    if (speechError != null) {
                        listener.onError(speechError.getErrorCode(), speechError.getErrorDescription());
                    }
                }

                @Override
                public void onVolumeChanged(int i, byte[] bytes) {
                    listener.onVolumeChanged(i, bytes);
                }

                @Override
                public void onEvent(int i, int i1, int i2, Bundle bundle) {
                    listener.onEvent(i, i1, i2, bundle);
                }

                @Override
                public void onResult(StringBuffer data, boolean b) {
                    // For voice-to-text, data holds the whole text recognised so far, not just the
                    // newest piece.
                    listener.onResult(data, b);
                }

                @Override
                public boolean isSupportVoiceSdk() {
                    // Queries are answered by the app listener unchanged.
                    return listener.isSupportVoiceSdk();
                }

                @Override
                public int getVoiceBusinessVadEos() {
                    return listener.getVoiceBusinessVadEos();
                }
            });
        }
    }

    @Override
    public void setLiveSpeechistener(AudioRecord record, long traceId, IXunFeiSpeechRecognizerListener listener) {
        if (null != listener) {
            AppSpeechRecognizer.setSpeechServiceListener(record, traceId, new AppSpeechRecognizerListener() {
                @Override
                public int getMethodType() {
                    // Selects the single-result format: the text is assembled from one
                    // notification and delivered with the last flag set.
                    return EmOpCode.kOPIflytekSpeechToTxt.getCode();
                }

                @Override
                public void onInitError(String code) {
                    listener.onInitError(code);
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
                public void onError(SpeechError speechError) {
                    if (speechError != null) {
                        listener.onError(speechError.getErrorCode(), speechError.getErrorDescription());
                    }
                }

                @Override
                public void onVolumeChanged(int i, byte[] bytes) {
                    listener.onVolumeChanged(i, bytes);
                }

                @Override
                public void onEvent(int i, int i1, int i2, Bundle bundle) {
                    listener.onEvent(i, i1, i2, bundle);
                }

                @Override
                public void onResult(StringBuffer data, boolean b) {
                    listener.onResult(data, b);
                }

                @Override
                public boolean isSupportVoiceSdk() {
                    return listener.isSupportVoiceSdk();
                }

                @Override
                public int getVoiceBusinessVadEos() {
                    return listener.getVoiceBusinessVadEos();
                }
            });
        }
    }

    @Override
    public void stopListen(long traceId) {
        // Only ends the capture loop; the trace id is not used, and the listener stays registered
        // for the text still to come.
        AppSpeechRecognizer.stopListen(traceId);
    }

    @Override
    public void stopRecord(long traceId) {
        // Also stops the AudioRecord, which lets a blocked read return so the loop ends and sends
        // the closing frame.
        AppSpeechRecognizer.stopRecord(traceId);
    }

    @Override
    public AudioRecord initAudioRecord() {
        // Must run before either setter, because it sets the buffer size the recording thread
        // reads with.
        return AppSpeechRecognizer.initAudioRecord();
    }

    @Override
    public void release() {
        // Frees and forgets the recorder; registered listeners stay in place.
        AppSpeechRecognizer.release();
    }

    @Override
    public void onDestroy() {
        // Same effect as release.
        AppSpeechRecognizer.destroy();
    }

    @Override
    public void writeAudio(byte[] data) {
        // For audio the caller records itself; frames go to the trace id registered last.
        AppSpeechRecognizer.writeAudio(data);
    }
}
