/*
 * Drives speech recognition with the iFlytek cloud SDK and streams raw PCM audio to a native
 * speech-to-text client. A process-wide instance holds one recognizer, a listener that forwards
 * volume, parsed text and errors to the caller's SpeechCallback, and recognition parameters that
 * callers tune through setters before starting. startListening checks the microphone permission
 * and may show a dialog first, then requests the permission and configures and starts the
 * recognizer; stop ends listening and drops the shared instance. Separate static methods send
 * audio in ordered frames, status 0 first, 1 for the middle and 2 last, either chained by
 * callbacks or blocking per frame.
 */
package com.zalmevel.app.iflytek.speech;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.Utils;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.zalmevel.app.emcommonlib.sdk.CommonSdkCallback;
import com.zalmevel.app.emlib.sdk.NativeEmSdkClient;
import com.zalmevel.app.iflytek.speech.bean.SpeechToTxtParam;
import com.zalmevel.app.iflytek.speech.bean.VoiceBusiness;
import com.zalmevel.app.iflytek.speech.bean.VoiceToTxtParam;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.file.FilePathType;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.permission.EMobilePermission;
import com.zalmevel.app.util.permission.PermissionCallBack;
import com.zalmevel.app.util.speech.SpeechCallback;
import com.zalmevel.app.util.task.Callback;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.KeyUtils;
import com.zalmevel.app.util.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class SpeechUtil {
    /**
     * Shared instance built by getInstance and cleared by stop; volatile so that the
     * double-checked lock in getInstance sees a fully built object.
     */
    private static volatile SpeechUtil mInstance;
    private SpeechRecognizer speechRecognizer;
    private FragmentActivity fragmentActivity;
    /**
     * Target file for recorded audio: the voice directory plus a fresh uid with .mp3. It is
     * rebuilt at each granted start, so each session gets its own file name.
     */
    private String mVoicePath;
    private SpeechCallback speechCallback;
    private EMobilePermission eMobilePermission;
    /**
     * When true, the recognizer is told to save the session's audio to mVoicePath.
     */
    private boolean needAudio;
    /**
     * These recognition parameters are passed as strings to the recognizer at each start, so a
     * setter takes effect at the next start and not on a running session.
     */
    private String vad_bos = "2000";
    private String vad_eos = "5000";
    private String asr_ptt = "1";

    public boolean isNeedAudio() {
        return needAudio;
    }

    public void setNeedAudio(boolean needAudio) {
        this.needAudio = needAudio;
    }

    public String getVad_bos() {
        return vad_bos;
    }

    public void setVad_bos(String vad_bos) {
        this.vad_bos = vad_bos;
    }

    public String getAsr_ptt() {
        return asr_ptt;
    }

    public void setAsr_ptt(String asr_ptt) {
        this.asr_ptt = asr_ptt;
    }

    public String getVad_eos() {
        return vad_eos;
    }

    public void setVad_eos(String vad_eos) {
        this.vad_eos = vad_eos;
    }

    public String getmVoicePath() {
        return mVoicePath;
    }

    /**
     * Only the first call's activity is kept; later calls return the same object and ignore their
     * argument until stop clears the instance.
     */
    public static SpeechUtil getInstance(FragmentActivity fragmentActivity) {
        if (mInstance == null) {
            synchronized (SpeechUtil.class) {
                if (mInstance == null) {
                    mInstance = new SpeechUtil(fragmentActivity);
                }
            }
        }
        return mInstance;
    }

    private SpeechUtil(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
        // The SDK utility is global, so it is created only once, with the app context and the key
        // from KeyUtils.
        if (SpeechUtility.getUtility() == null) {
            SpeechUtility.createUtility(Utils.getApp(), KeyUtils.getXK());
        }
        eMobilePermission = new EMobilePermission();
        mVoicePath = FilePathType.AppExFilePath + "/voice/";
        File file = new File(mVoicePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        mVoicePath = mVoicePath + StringUtil.getUid() + ".mp3";
    }

    /**
     * Reads the speechCallback field when each event arrives, so startListening must have set it
     * before the session starts; the begin, end and event hooks do nothing.
     */
    private RecognizerListener mRecognizerListener2 = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int i, byte[] bytes) {
            speechCallback.onVolumeChanged(i, bytes);
        }

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean b) {
            try {
                // Each result is parsed to plain text, and b is passed on as the SDK's last-result
                // flag. A parse or callback failure is printed and dropped, so the caller hears
                // nothing for that result.
                String s = XunfeiParser.parseRecognizerResult(recognizerResult.getResultString());
                speechCallback.onResult(s, b);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(SpeechError speechError) {
            try {
                // The caller gets the code and description joined with no separator, so code 1
                // with text x becomes 1x.
                speechCallback.onError(speechError.getErrorCode() + speechError.getErrorDescription());
            } catch (Exception e) {
                e.printStackTrace();
                speechCallback.onError(e.toString());
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }
    };

    /**
     * Clearing mInstance makes the next getInstance build a new object with the new activity; the
     * recognizer is only stopped here, not destroyed.
     */
    public void stop() {
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
        }
        mInstance = null;
    }

    private boolean hasRecordPermission() {
        return PermissionUtils.isGranted(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Requests the microphone permission and, once it is granted, configures and starts the
     * recognizer; a denial only shows an error toast.
     */
    private void startListeningAction(SpeechCallback speechCallback) {
        eMobilePermission.setContext(fragmentActivity).
                setPermission(Manifest.permission.RECORD_AUDIO).
                setCallBack(new PermissionCallBack() {
                    @Override
                    public void onAllGrant() {
                        mVoicePath = FilePathType.AppExFilePath + "/voice/";
                        File file = new File(mVoicePath);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        mVoicePath = mVoicePath + StringUtil.getUid() + ".mp3";
                        if (speechRecognizer == null) {
                            //1.创建SpeechRecognizer对象
                            speechRecognizer = SpeechRecognizer.createRecognizer(fragmentActivity, null);
                            // If the SDK cannot create a recognizer, nothing starts and the caller
                            // gets no callback.
                            if (speechRecognizer == null) {
                                return;
                            }
                        }
                        //2.设置听写参数
                        speechRecognizer.setParameter("domain", "iat");
                        speechRecognizer.setParameter("vad_bos", vad_bos);
                        speechRecognizer.setParameter("vad_eos", vad_eos);
                        speechRecognizer.setParameter("asr_ptt", asr_ptt);
                        speechRecognizer.setParameter("audio_format", "wav");
                        speechRecognizer.setParameter("dwa", "");
                        if (needAudio) {
                            speechRecognizer.setParameter("asr_audio_path", (mVoicePath));
                        }
                        // Stopping first ends any session still running on the reused recognizer
                        // before the new one starts.
                        speechRecognizer.stopListening();
                        //3.开始听写
                        speechRecognizer.startListening(mRecognizerListener2);
                    }

                    @Override
                    public void onAtLeastOneDeny(String... strings) {
                        AppToast.error(fragmentActivity, LanguageUtil.getText(fragmentActivity, "no_audio_permission"));
                    }
                }).request();
    }

    /**
     * Without the permission, a dialog explains the need. Confirm goes on to the permission
     * request, and cancel leaves nothing started.
     */
    public void startListening(SpeechCallback speechCallback) {
        this.speechCallback = speechCallback;
        if (!hasRecordPermission()) {
            String content = LanguageUtil.getTextFromId("261024", "需要您授权麦克风权限，才能使用该功能");
            EMobileDialog dialog = new EMobileDialog(fragmentActivity)
                    .setContentText(content)
                    .setTitleText(LanguageUtil.getTextFromId("40291", "提示"))
                    .setCancelText(LanguageUtil.getTextFromId("40290", "取消"))
                    .setConfirmText(LanguageUtil.getTextFromId("1771", "设置"))
                    .setConfirmClickListener(dialog1 -> {
                        dialog1.dismiss();
                        startListeningAction(speechCallback);
                    });
            dialog.show();
            return;
        }
        startListeningAction(speechCallback);
    }

    /**
     * Releases the recognizer and nulls the field, so a later start creates a new one.
     */
    private void destroy() {
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
    }

    /**
     * Sends one chunk with status 0 for the first, 2 for the last and 1 for the middle. A single
     * chunk flagged both first and last is sent with status 0, followed by a bare end frame.
     */
    public static void processPcmDataSequentially(AppSpeechRecognizerListener listener, byte[] pcmData, long audioId, boolean isFirst, boolean isLast, Callback<Boolean> callback) {
        // cfgType is 0 when the listener supports the voice SDK and 1 otherwise. Only the first
        // frame carries cfgType and the VAD end value.
        final boolean supportVoiceSdk = listener.isSupportVoiceSdk();
        VoiceToTxtParam param = new VoiceToTxtParam();
        param.audioId = "" + audioId;
        // A null chunk leaves audio unset; this is how the bare end frame is sent.
        if (pcmData != null) {
            param.data.audio = Base64.encodeToString(pcmData, Base64.NO_WRAP);
        }

        if (isFirst) {
            param.data.status = 0;
            param.status = 0;
            param.business = new VoiceBusiness(listener.getVoiceBusinessVadEos());
            if (supportVoiceSdk) {
                param.cfgType = 0;
            } else {
                param.cfgType = 1;
            }
        } else if (isLast) {
            //最后一帧录音数据，修改status为2，结束录音标志。
            param.status = 2;
            param.data.status = 2;
        } else {
            //中间音频数据只传audio，其他参数没有变动，status修改为1，代表中间帧。
            param.status = 1;
            param.data.status = 1;
        }

        NativeEmSdkClient.getInstance().voiceToTxt(param, new CommonSdkCallback() {
            @Override
            public void onSuccess(String data, String response) {
                // A nonzero code in the response reports true, which ends the stream for the
                // caller. A body that fails to parse is treated as success.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int code = jsonObject.optInt("code");
                        if (code != 0) {
                            if(callback!=null){
                                callback.onCallback(true);
                            }
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Example: a single chunk with isFirst and isLast both true is sent with status 0.
                // On its success this call sends null data with status 2, and that call's success
                // reports true.
                if (isFirst && isLast) {
                    processPcmDataSequentially(listener, null, audioId, false, true, callback);
                    return;
                }
                // Otherwise the caller gets isLast: false means send the next chunk, and true
                // means the stream is done.
                if(callback!=null){
                    callback.onCallback(isLast);
                }
            }

            @Override
            public void onError(String data, String response) {
                // A transport error also reports true, so the caller stops sending.
                if (callback != null) {
                    callback.onCallback(true);
                }

            }
        });
    }

    /**
     * Sends every chunk in order, starting the next only after the previous one succeeds, then
     * closes with an end frame. Example with three chunks: index 0 goes with status 0, indexes 1
     * and 2 with status 1, and index 3 reaches the end branch and sends status 2. The callback
     * gets true only when the end frame succeeds, and false on any error, which stops the chain.
     */
    public static void processPcmDataSequentially(int sampleRateHz, boolean isSupportVoiceSdk, ArrayList<byte[]> pcmDataList, long audioId, int currentIndex, Callback<Boolean> callback) {

        // An empty list comes straight here, so only an end frame is sent, with no first frame
        // before it.
        if (currentIndex >= pcmDataList.size()) {
            VoiceToTxtParam param = new VoiceToTxtParam(sampleRateHz);
            param.audioId = "" + audioId;
            param.status = 2;
            param.data.status = 2;
            NativeEmSdkClient.getInstance().voiceToTxt(param, new CommonSdkCallback() {
                @Override
                public void onSuccess(String data, String response) {
                    if (callback != null) {
                        callback.onCallback(true);
                    }
                }

                @Override
                public void onError(String data, String response) {
                    if (callback != null) {
                        callback.onCallback(false);
                    }
                }
            });
            return;
        }
        byte[] data = pcmDataList.get(currentIndex);
        VoiceToTxtParam param = new VoiceToTxtParam(sampleRateHz);
        param.audioId = "" + audioId;
        if (currentIndex == 0) {
            param.data.status = 0;
            param.status = 0;
            // Unlike the listener-based version, the VAD end value here is fixed at 5000.
            param.business = new VoiceBusiness(5000);
            if (isSupportVoiceSdk) {
                param.cfgType = 0;
            } else {
                param.cfgType = 1;
            }
        } else {
            param.status = 1;
            param.data.status = 1;
        }
        param.data.audio = Base64.encodeToString(data, Base64.NO_WRAP);

        // 发送当前请求
        NativeEmSdkClient.getInstance().voiceToTxt(param, new CommonSdkCallback() {
            @Override
            public void onSuccess(String data, String response) {
                // Recursing from the success callback keeps the frames strictly ordered.
                processPcmDataSequentially(sampleRateHz, isSupportVoiceSdk, pcmDataList, audioId, currentIndex + 1, callback);
            }

            @Override
            public void onError(String data, String response) {
                if (callback != null) {
                    callback.onCallback(false);
                }
            }
        });
    }


    /**
     * Sends one chunk with the given status and blocks the calling thread until the SDK answers
     * with either success or error. The response itself is discarded.
     */
    public static void processByteDataSequentiallySync(byte[] data, long audioId, int status) {
        //同步发送一段 PCM 数据
        CountDownLatch latch = new CountDownLatch(1);
        SpeechToTxtParam param = new SpeechToTxtParam();
        param.audioId = "" + audioId;
        param.data = Base64.encodeToString(data, Base64.NO_WRAP);
        param.status = status;
        NativeEmSdkClient.getInstance().speechToTxt(param, new CommonSdkCallback() {
            @Override
            public void onSuccess(String data, String response) {
                latch.countDown();
            }

            @Override
            public void onError(String data, String response) {
                latch.countDown();
            }
        });
        // 等待发送结果返回
        try {
            latch.await();
        } catch (InterruptedException ignored) {
            // On interruption the wait ends early, and the interrupt flag is restored for the
            // caller.
            Thread.currentThread().interrupt();
        }
    }
}
