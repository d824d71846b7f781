/*
 * Converts a local audio file to text through the speech recognizer. startListening registers a
 * listener under a fresh trace id, then decodes the file to PCM and hands the chunks to SpeechUtil
 * under the same id. Recognition results come back through that listener: each partial text goes
 * to onResult, and the final state goes to onCompelte (1 text, 2 error, 3 empty). The decoder is
 * kept in a shared field, but each completion listener releases the decoder it was created with.
 * onDestroy releases the recognizer.
 */
package com.zalmevel.app.imkit.utils.audio;

import android.os.Bundle;
import android.text.TextUtils;

import com.iflytek.cloud.SpeechError;
import com.zalmevel.app.emcommonlib.sdk.EmOpCode;
import com.zalmevel.app.emlib.sdk.NativeEmSdkClient;
import com.zalmevel.app.iflytek.speech.AppSpeechRecognizer;
import com.zalmevel.app.iflytek.speech.AppSpeechRecognizerListener;
import com.zalmevel.app.iflytek.speech.SpeechUtil;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.util.task.Callback;

import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class VoiceToTextUtils {

    private static final String TAG = "VoiceToTextUtils";
    private int frameSize = 1280;// 单帧大小
    private int intervel = 40;// 时间间隔
    private int status = 0;// 音频的状态

    private AudioDecode audioDecode; // 用来关闭资源

    static class ChunkModel {
        int chunkIndex;
        byte[] chunk;
        boolean isLast;
        long uid;

        public ChunkModel(int chunkIndex, byte[] chunk, boolean isLast, long uid) {
            this.chunkIndex = chunkIndex;
            this.chunk = chunk;
            this.isLast = isLast;
            this.uid = uid;
        }
    }

    /**
     * 业务：语音转文字
     */
    private static VoiceToTextUtils mInstance;

    /**
     * Lazily creates the shared instance, checking again inside the class lock so that concurrent
     * first calls create only one.
     */
    public static VoiceToTextUtils getInstance() {
        if (mInstance == null) {
            synchronized (VoiceToTextUtils.class) {
                if (mInstance == null) {
                    mInstance = new VoiceToTextUtils();
                }
            }
        }
        return mInstance;
    }

    private final AtomicBoolean isProcessingAudio = new AtomicBoolean(false);
    private final Queue<ChunkModel> chunkQueue = new LinkedBlockingQueue<>();

    public interface VoiceToTextCallBack {
        /**
         * 语音转文本完成回调
         *
         * @param voiceId
         * @param text
         * @param state   1：成功，2：失败，3：成功且结果为空
         */
        void onCompelte(String voiceId, String text, int state);

        /**
         * Receives the caller's original path together with each recognized text, partial or
         * final.
         */
        void onResult(String path, String text);
    }

    /**
     *  开始监听
     */
    public void startListening(String path, VoiceToTextCallBack callBack) {
        // The same trace id is used for the listener registration here and for the PCM feed in
        // audioDecodeFun, linking this file's audio to this listener.
        long traceId = NativeEmSdkClient.getInstance().getTraceId();

        AppSpeechRecognizer.setSpeechServiceListener(traceId, new AppSpeechRecognizerListener() {
            @Override
            public int getMethodType() {
                return EmOpCode.kOPIflytekVoiceToTxt.getCode();
            }

            @Override
            public void onInitError(String error) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            /**
             * 语言转文字异常回调
             * @param error 错误信息
             */
            @Override
            public void onError(SpeechError error) {
                if (callBack != null) {
                    // Errors are reported as state 2, with the recognizer's error description
                    // passed in place of text.
                    callBack.onCompelte(path, error.getErrorDescription(), 2);
                }
            }


            @Override
            public void onVolumeChanged(int volume, byte[] data) {
            }

            @Override
            public void onBeginOfSpeech() {
            }

            /**
             * 语言转文字回调接口，返回转化后的文字结果,回调可能分多次
             *
             * @param buffer  转化后的文字结果
             * @param isLast  是否为结尾
             */
            @Override
            public void onResult(StringBuffer buffer, boolean isLast) {
                if (callBack != null) {
                    // Every result is forwarded first; only the last one also triggers onCompelte,
                    // with state 3 when its text is empty and 1 otherwise.
                    callBack.onResult(path, buffer.toString());
                    if (isLast) {

                        if (TextUtils.isEmpty(buffer.toString())) {
                            callBack.onCompelte(path, buffer.toString(), 3);
                        } else {
                            callBack.onCompelte(path, buffer.toString(), 1);
                        }
                    }
                }
            }


            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {
            }

            /**
             * 是否支持语音sdk
             *
             * @return
             */
            @Override
            public boolean isSupportVoiceSdk() {
                // Support is reported from the same IMUtils flag that is later passed to
                // SpeechUtil with the PCM data.
                return IMUtils.isSupportVoiceToTxtSdk();
            }

            /**
             * 端点检测静音时长（单位：ms）
             */
            @Override
            public int getVoiceBusinessVadEos() {
                // The silence length for end-of-speech detection, in ms.
                return 8000;
            }
        });
        audioDecodeFun(path.replace("file:///", ""), traceId, path, callBack);

    }

    /**
     * 处理本地音频文件并进行语音转文本
     *
     * @param audioPath 本地音频文件路径
     * @param traceId        跟踪ID
     */
    private void audioDecodeFun(String audioPath, long traceId, String path, VoiceToTextCallBack callBack) {
        // Each call replaces the shared field; the listener releases its own decoder through a
        // local reference.
        final AudioDecode decoder = AudioDecode.newInstance();
        audioDecode = decoder;

        audioDecode.setFilePath(audioPath);
        // The listener is attached before prepare, which already starts the codec.
        audioDecode.setOnCompleteListener(new AudioDecode.OnCompleteListener() {
            @Override
            public void completed(ArrayList<byte[]> pcmData) {

                // A null or empty chunk list goes to the else branch, so the caller still gets a
                // completion with state 3 instead of waiting for recognition.
                if (pcmData != null && !pcmData.isEmpty()) {

                    // The decoder is released only after all PCM chunks have been handed to the
                    // recognizer, in order. AudioDecode gives 16 kHz PCM.
                    SpeechUtil.processPcmDataSequentially(16000, IMUtils.isSupportVoiceToTxtSdk(), pcmData, traceId, 0, new Callback<Boolean>() {
                        @Override
                        public void onCallback(Boolean data) {
                            decoder.release();
                        }
                    });
                }else{
                    // No audio decoded: nothing to recognize, reported as an empty result.
                    decoder.release();
                    if (callBack != null) {
                        callBack.onCompelte(path, "", 3);
                    }
                }
            }
        });
        audioDecode.prepare();
        // startAsync runs only after prepare; completed() is delivered later with the decoded
        // chunks.
        audioDecode.startAsync();
    }


    public void onDestroy() {
        // Only the recognizer is released here; a decoder still running keeps the reference held
        // by its own listener.
        AppSpeechRecognizer.release();
    }


}
