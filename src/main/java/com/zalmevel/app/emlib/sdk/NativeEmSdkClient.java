/*
 * Sends iFlytek speech-to-text requests through the shared NativeCommonClient, turning each
 * parameter object into JSON with Gson and using its audioId, parsed to a long, as the request id.
 * The app id and websocket URLs are stored once by setIflysdkAppId and copied into a request only
 * when its status is 0.
 */
package com.zalmevel.app.emlib.sdk;

import com.zalmevel.app.emcommonlib.sdk.CommonSdkCallback;
import com.zalmevel.app.emcommonlib.sdk.EmOpCode;
import com.zalmevel.app.emcommonlib.sdk.NativeCommonClient;
import com.zalmevel.app.iflytek.speech.bean.SpeechToTxtParam;
import com.zalmevel.app.iflytek.speech.bean.VoiceToTxtParam;
import com.zalmevel.app.util.NumberUtil;
import com.zalmevel.app.util.cache.GsonUtil;

/**
 *
 * 端侧调用api的总接口 如讯飞sdk 语音转文字
 *
 */
public class NativeEmSdkClient {
    private String rtasrUrl;
    private String iatUrl;
    private String iflysdkAppId = "";

    /**
     * Must run before any status 0 request, or that request goes out with the default empty app id
     * and null URLs.
     */
    public void setIflysdkAppId(String iflysdkAppId, String rtasrUrl, String iatUrl) {
        this.iflysdkAppId = iflysdkAppId;
        this.rtasrUrl = rtasrUrl;
        this.iatUrl = iatUrl;
    }

    private static class SingletonHolder {
        private static final NativeEmSdkClient sInstance = new NativeEmSdkClient();
    }

    public static NativeEmSdkClient getInstance() {
        return NativeEmSdkClient.SingletonHolder.sInstance;
    }

    public long getTraceId() {
        return NativeCommonClient.getInstance().getTraceId();
    }

    /**
     * 语音转文字接口 单次调用
     *
     * @param ZoomVoiceToTxtParam 请求参数
     * @param callBack            结果回调
     */
    public boolean voiceToTxt(VoiceToTxtParam ZoomVoiceToTxtParam,
                              CommonSdkCallback callBack) {
        // Only status 0 requests get the app id and the single-shot URL filled in; other statuses
        // are sent with whatever the caller set.
        if (ZoomVoiceToTxtParam.status == 0) {
            ZoomVoiceToTxtParam.appId = iflysdkAppId;
            ZoomVoiceToTxtParam.wsUrl = iatUrl;
        }
        return NativeCommonClient.getInstance().nativeRequest(NumberUtil.parseLong(
                        ZoomVoiceToTxtParam.audioId),
                GsonUtil.toJson(ZoomVoiceToTxtParam), EmOpCode.kOPIflytekVoiceToTxt,
                callBack);
    }

    /**
     * 语音转文字接口 流式调用
     *
     * @param ZoomSpeechToTxtParam 请求参数
     * @param callBack             结果回调
     */
    public boolean speechToTxt(SpeechToTxtParam ZoomSpeechToTxtParam,
                               CommonSdkCallback callBack) {
        // Streaming requests get only the real-time URL at status 0; no app id is filled in here.
        if (ZoomSpeechToTxtParam.status == 0) {
            ZoomSpeechToTxtParam.wsUrl = rtasrUrl;
        }
        return NativeCommonClient.getInstance().nativeRequest(NumberUtil.parseLong(
                        ZoomSpeechToTxtParam.audioId),
                GsonUtil.toJson(ZoomSpeechToTxtParam), EmOpCode.kOPIflytekSpeechToTxt,
                callBack);
    }

}
