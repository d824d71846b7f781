package com.zalmevel.app.iflytek.speech;

import android.os.Bundle;

import com.iflytek.cloud.SpeechError;

/**
 * Callbacks from AppSpeechRecognizer; result and event callbacks run on the UI thread, while
 * onBeginOfSpeech and the final onEndOfSpeech from recording may come from the caller or the
 * recording thread.
 */
public interface AppSpeechRecognizerListener {

    /**
     * 获取识别方式
     */
    public int getMethodType();
    /**
     * 初始化错误回调
     */
    public void onInitError(String ret);
    /**
     * 开始录音 监听
     */
    public void onBeginOfSpeech();

    /**
     * 停止录音 监听
     */
    public void onEndOfSpeech();

    /**
     * 错误回调 监听
     *
     * @param error 错误信息
     */
    public void onError(SpeechError error);

    /**
     * 音量改变时的回调监听
     *
     * @param volume 音量
     * @param data   返回音频数据
     */
    public void onVolumeChanged(int volume, byte[] data);

    /**
     * 扩展用接口
     *
     * @param eventType The type of the event that has occurred.
     * @param obj        An object associated with the event.
     *                   Value of obj varies according to the {@code eventType}.
     */
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj);

    /**
     * 识别结果回调
     *
     * @param results 回调结果
     * @param islast  是否最后一条结果
     */
    public void onResult(final StringBuffer results, boolean islast);

    /**
     * 是否支持声音SDK
     */
    public boolean isSupportVoiceSdk();

    /**
     * 声音检测时间
     */
    public int getVoiceBusinessVadEos();
}
