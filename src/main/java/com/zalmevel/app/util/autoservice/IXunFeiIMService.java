/*
 * Declares a speech-recognition contract built around an AudioRecord and a long handle mPtr:
 * initAudioRecord supplies the recorder, the two listener setters take it with that handle, and
 * stopRecord and stopListen take the same handle.
 */
package com.zalmevel.app.util.autoservice;

import android.media.AudioRecord;

import com.zalmevel.app.util.speech.IXunFeiSpeechRecognizerListener;

public interface IXunFeiIMService {

    AudioRecord initAudioRecord();

    void setLiveSpeechistener(AudioRecord audioRecord, long mPtr, IXunFeiSpeechRecognizerListener iXunFeiSpeechRecognizerListener);

    void setSpeechServiceListener(AudioRecord audioRecord, long mPtr,  IXunFeiSpeechRecognizerListener iXunFeiSpeechRecognizerListener);

    void stopRecord(long mPtr);

    void stopListen(long mPtr);

    void release();

    void onDestroy();

    void writeAudio(byte[] buffer);
}
