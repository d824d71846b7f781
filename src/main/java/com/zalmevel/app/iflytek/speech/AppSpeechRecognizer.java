/*
 * Captures 16 kHz mono 16-bit PCM from the microphone and feeds it, frame by frame, to the native
 * speech engine. startRecord's reader thread reports a smoothed volume on the UI thread, waits
 * until each frame is processed before reading the next, and sends a closing frame once recording
 * stops. Results come back as native notifications tagged with a trace id; the callback set up in
 * initEmSdk finds the listener stored for that id, parses the JSON by its method type and calls it
 * on the UI thread. State is static and shared by all callers; the usual order is initAudioRecord,
 * setSpeechServiceListener, stopRecord or stopListen, release.
 */
package com.zalmevel.app.iflytek.speech;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ViewUtils;
import com.iflytek.cloud.SpeechError;
import com.zalmevel.app.emcommonlib.sdk.EmOpCode;
import com.zalmevel.app.emcommonlib.sdk.NativeCommonClient;
import com.zalmevel.app.emlib.sdk.NativeEmSdkClient;
import com.zalmevel.app.emlib.sdk.util.EmSdkCallBackUtils;
import com.zalmevel.app.emlib.sdk.util.EmSdkNotificationCallBack;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.task.Callback;
import com.zalmevel.app.util.utils.CallBackUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AppSpeechRecognizer {
    //采样率 16kHz
    private static final int SAMPLE_RATE = 16000;
    //声道设置 单声道
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    //音频数据格式 PCM
    private static final int FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    //缓冲区大小
    private static int bufferSize;
    //标记是否正在录音
    private static volatile boolean isRecording;
    //标记是否是第一个包
    private static boolean isFirstPackage;

    /**
     * Gets the begin, volume and end callbacks of the recording; each setSpeechServiceListener
     * call replaces it, while text results go through mStartListenerCache instead.
     */
    private static AppSpeechRecognizerListener mAppListener;
    private static AudioRecord mRecord;
    /**
     * Partial texts keyed by their sn; the LinkedHashMap keeps arrival order, so joining the
     * values gives the sentence in order. Cleared at the start of each session.
     */
    private static HashMap<String, String> mIatResults = new LinkedHashMap<>();
    /**
     * Set to Flow_Analysis by addStartListener; setRecognizerResult branches on it.
     */
    private static RecongnizerType useType;
    /** The session that writeAudio feeds: the one whose listener was set last. */
    private static long mTraceId;

    /**
     * Listeners by trace id, read on the notification path and written by callers, hence
     * concurrent; an entry lives until cancle removes it.
     */
    private static ConcurrentHashMap<Long, AppSpeechRecognizerListener> mStartListenerCache = new ConcurrentHashMap<>();

    public enum RecongnizerType {
        Flow_Analysis,     // 流式分析
        Common_Analysis,
        ToText_Analysis
    }

    /**
     * 初始化 AudioRecord
     *
     * @return AudioRecord 实例
     */
    @SuppressLint("MissingPermission")
    public static AudioRecord initAudioRecord() {
        // 计算缓冲区大小
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, FORMAT) * 2;
        // bufferSize, twice the platform minimum, is kept statically for startRecord's thread to
        // size its read buffer, so this must run before recording starts.
        return new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, SAMPLE_RATE, CHANNEL, FORMAT, bufferSize);
    }

    /**
     * 计算平滑的音量值
     *
     * @param buffer   音频数据缓冲区
     * @param n        数据长度
     * @param lastVolume 上一次的音量
     * @return 平滑后的音量值
     */
    private static int calcSmoothVolume(byte[] buffer, int n, int lastVolume) {
        // 采样点数（16 位小端 PCM）
        int sampleCount = n / 2;
        // getShort reads two bytes and advances, so the loop walks the frame sample by sample; an
        // odd last byte is ignored.
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
        long sum = 0L;
        for (int i = 0; i < sampleCount; i++) {
            // A sample of -32768 counts as 32768 because the short is widened to int before abs;
            // the clamp below keeps the level within 100.
            sum += (long) Math.abs(byteBuffer.getShort());
        }
        // 平均振幅映射到 0-100
        int normalizedVolume = Math.max(0, Math.min(100, (int) ((int) (sum / sampleCount) / 32767.0F * 100.0F)));

        // Weights the previous value 70% and the new one 30%: an average amplitude of 3277 maps to
        // 3277 / 32767 × 100 ≈ 10, and from a last volume of 50 the result is (50 × 7 + 10 × 3) /
        // 10 = 38.
        return (lastVolume * 7 + normalizedVolume * 3) / 10; // 平滑公式
    }

    /**
     * 开始录制音频
     */
    public static void startRecord(AudioRecord mRecord,long traceId) {
        // 设置标记为正在录音
        isRecording = true;
        // 标记为第一个包
        isFirstPackage = true;
        // 启动录音
        mRecord.startRecording();
        // 通知录音开始
        if (mAppListener != null) {
            // Called on the caller's thread before the reader thread is started, so it comes
            // before any volume callback.
            mAppListener.onBeginOfSpeech();
        }
        // The parameter shadows the static mRecord, so this thread reads from the recorder passed
        // in.
        new Thread(() -> {
            // 缓冲区
            byte[] buffer = new byte[bufferSize];
            int volume = 0;
            while (isRecording) {
                // 读取音频数据
                int read = mRecord.read(buffer, 0, buffer.length);
                // A read of zero or less, as after stop, release or an error, ends the loop but
                // still falls through to the closing frame below.
                if (read <= 0) {
                    break;
                }
                // A fresh copy per frame, because buffer is refilled by the next read while the UI
                // callback posted below may not have run yet.
                byte[] finalBuffer = Arrays.copyOf(buffer, read);
                // 计算平滑音量
                volume = calcSmoothVolume(finalBuffer, read, volume);
                int finalVolume = volume;
                // 通知音量变化
                ViewUtils.runOnUiThread(() -> {
                    if (mAppListener != null) {
                        mAppListener.onVolumeChanged(finalVolume, finalBuffer);
                    }
                });
                // Only the first frame after startRecord is flagged as opening the stream.
                boolean isFirstFrame = isFirstPackage;
                if (isFirstPackage) {
                    isFirstPackage = false;
                }
                // The latch blocks the reader until the callback for this frame runs, so frames go
                // out strictly one after another; if the callback never runs, the thread stays
                // here.
                CountDownLatch latch = new CountDownLatch(1);
                // 处理音频数据
                SpeechUtil.processPcmDataSequentially(mAppListener, finalBuffer, traceId, isFirstFrame, false, new Callback<Boolean>() {
                    @Override
                    public void onCallback(Boolean success) {
                        latch.countDown();
                    }
                });

                try {
                    // 线程等待
                    latch.await();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A null frame marked last closes the stream; onEndOfSpeech fires only when the engine
            // reports success.
            SpeechUtil.processPcmDataSequentially(mAppListener, null, traceId, false, true, new Callback<Boolean>() {
                @Override
                public void onCallback(Boolean success) {
                    // 成功结束时发送结束回调
                    if (success && mAppListener != null)
                        mAppListener.onEndOfSpeech();
                }
            });
        }, "audio-record-thread").start();
    }

    /**
     * 停止录制音频
     */
    public static void stopRecord(long traceId) {
        // 设置标记为不录音
        isRecording = false;
        // Stopping lets the blocked read return, so the reader thread leaves its loop.
        if (mRecord != null) {
            // 停止录音
            mRecord.stop();
        }
    }

    // 释放资源
    private void releaseRecord(AudioRecord recorder) {
        isRecording = false;
        if (recorder != null) {
            recorder.release();
        }
    }

    private static int calculateVolume(byte[] audioData, int numberOfReadBytes) {
        long sum = 0;
        for (int amplitude = 0; amplitude < numberOfReadBytes; amplitude += 2) {
            sum += Math.abs((short) (audioData[amplitude + 1] << 8 | audioData[amplitude] & 0xff));
        }
        // 8 bits per byte, so sampling width is 2 bytes or 16 bits
        return numberOfReadBytes != 0 ? Math.min(100, Math.max(0, (int) ((sum / (numberOfReadBytes / 2)) / 32767.0 * 100))) : 0;
    }

    /**
     * Passes the app id, uin and custom key straight to the native client.
     */
    public static void initSpeechUtility(String appId, String uin, String customKey) {
        //科大讯飞语音初始化
        NativeEmSdkClient.getInstance().setIflysdkAppId(appId, uin, customKey);
    }

    /**
     * Runs on every addStartListener, initialising the native speech SDK and registering both
     * callbacks again under the same keys.
     */
    public static void initEmSdk() {
        //emsdk 初始化
        NativeCommonClient.getInstance().initSpeechSdk();
        //native notices arrive through CallBackUtils: hand them on to the EmSdk listeners below
        CallBackUtils.getInstance().registerCommonSdkNotificationCallBack(CallBackUtils.COMMON_SDK_NOTIFICATION_KEY,
                (traceId, key, opCode, json) -> EmSdkCallBackUtils.getInstance().sendEmSdkNotification(traceId, opCode, json));
        //注册消息通知
        EmSdkCallBackUtils.getInstance().registerEmSdkNotificationCallBack(EmSdkCallBackUtils.EMSDK_NOTIFICATION_SPEECH_KEY, new EmSdkNotificationCallBack() {
            @Override
            public void onCallBack(long trace_id, String key, int errCode, String content) {
                // Ignored while no session is registered.
                if (mStartListenerCache == null || mStartListenerCache.isEmpty()) {
                    return;
                }
                // Notifications for a trace id with no stored listener, such as one already
                // cancelled, are dropped.
                Object listenerObj = mStartListenerCache.get(trace_id);
                if (listenerObj != null && listenerObj instanceof AppSpeechRecognizerListener) {
                    // Parsing and every listener call happen on the UI thread.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int methodType = ((AppSpeechRecognizerListener) listenerObj).getMethodType();
                                // Expected shape:
                                // {"data":{"code":…,"data":{"status":…,"result":…}}}; a missing
                                // object makes a later call throw, which the outer catch turns
                                // into onError.
                                JSONObject mainObj = (new JSONObject(content)).optJSONObject("data");
                                int code = mainObj.optInt("code");
                                if (methodType == EmOpCode.kOPIflytekVoiceToTxt.getCode()) {
                                    JSONObject dataObj = mainObj.optJSONObject("data");
                                    int audioStatus = dataObj.optInt("status");
                                    String result = dataObj.optString("result");
                                    boolean isLast = false;
                                    if (code == 0) {
                                        // status: 0 开始，2 结束
                                        if (audioStatus == 2) {
                                            // A status-2 result ends the speech, is delivered with
                                            // isLast true and then removes the session.
                                            isLast = true;
                                            ((AppSpeechRecognizerListener) listenerObj).onEndOfSpeech();
                                        } else if (audioStatus == 0) {
                                            ((AppSpeechRecognizerListener) listenerObj).onBeginOfSpeech();
                                        }
                                        ((AppSpeechRecognizerListener) listenerObj).onResult(setRecognizerResult(result), isLast);
                                        if (isLast) {
                                            cancle(trace_id);
                                        }
                                    } else {
                                        ((AppSpeechRecognizerListener) listenerObj).onError(new SpeechError(code));
                                        cancle(trace_id);
                                    }
                                } else if (methodType == EmOpCode.kOPIflytekSpeechToTxt.getCode()) {
                                    // The speech-to-text payload is mapped onto AudioResponse;
                                    // data.data is itself a JSON string.
                                    AudioResponse audioResponse = GsonUtil.getObject(content, AudioResponse.class);
                                    if ("0".equals(audioResponse.data.code)) {
                                        String audioData = audioResponse.data.data;
                                        JSONObject jsonObject = new JSONObject(audioData);
                                        StringBuffer ret = new StringBuffer();
                                        try {
                                            // Joins every candidate word w from
                                            // cn.st.rt[].ws[].cw[]; a missing key stops the walk
                                            // but keeps the words gathered so far, e.g. w values
                                            // "你" and "好" give "你好".
                                            JSONObject cn = jsonObject.getJSONObject("cn");
                                            JSONObject st = cn.getJSONObject("st");
                                            JSONArray rt = st.getJSONArray("rt");
                                            for (int i = 0; i < rt.length(); i++) {
                                                JSONObject jn = rt.getJSONObject(i);
                                                JSONArray ws = jn.getJSONArray("ws");
                                                for (int j = 0; j < ws.length(); j++) {
                                                    JSONObject sj = ws.getJSONObject(j);
                                                    JSONArray cw = sj.getJSONArray("cw");
                                                    for (int k = 0; k < cw.length(); k++) {
                                                        JSONObject w = cw.getJSONObject(k);
                                                        String words = w.optString("w", "");
                                                        if (!words.isEmpty()) {
                                                            ret.append(words);
                                                        }
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        ((AppSpeechRecognizerListener) listenerObj).onResult(ret, true);
                                    } else {
                                        // A failed code removes the session without any listener
                                        // callback; on success the listener stays registered.
                                        cancle(trace_id);
                                    }
                                }
                            } catch (Exception e) {
                                // Any parse failure, including a missing data object, reaches the
                                // listener as an error.
                                e.printStackTrace();
                                ((AppSpeechRecognizerListener) listenerObj).onError(new SpeechError(e));
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Registers a session without recording, for callers that supply audio through writeAudio.
     */
    public static void setSpeechServiceListener(long traceId, AppSpeechRecognizerListener listener) {
        mAppListener = listener;
        addStartListener(traceId, listener);
    }

    /**
     * The recorder is set and the listener registered before startRecord sends the first frame, so
     * notifications for traceId find their listener.
     */
    public static void setSpeechServiceListener(AudioRecord audioRecord, long traceId, AppSpeechRecognizerListener listener) {
        mAppListener = listener;
        mRecord = audioRecord;
        addStartListener(traceId, listener);
        startRecord(mRecord, traceId);
    }

    public static void addStartListener(long traceId, AppSpeechRecognizerListener listener) {
        //添加解析监听器
        initEmSdk();
        // Starts a fresh session: earlier partial texts are dropped and the next writeAudio frame
        // opens a new stream.
        mIatResults.clear();
        useType = RecongnizerType.Flow_Analysis;
        mTraceId = traceId;
        isFirstPackage = true;
        // A repeated trace id replaces its earlier listener.
        mStartListenerCache.put(traceId, listener);
    }

    private static void removeStartListener(long traceId) {
        //移除解析监听器
        mStartListenerCache.remove(traceId);
    }

    /**
     * Turns one streamed result into the whole text so far. Example: sn 1 "今天" and sn 2 "天" are
     * stored, then sn 3 arrives as "天气" with pgs "rpl" and rg "[2,2]"; key 2 is removed, 3 is
     * added and the result is "今天天气".
     */
    private static StringBuffer setRecognizerResult(String content){
        String text = parseIatResult(content);
        StringBuffer resultBuffer = new StringBuffer();

        String sn = null;
        String pgs = null;
        String rg = null;
        // 读取json结果中的sn字段
        if (RecongnizerType.Common_Analysis == useType) {
            try {
                JSONObject resultJson = new JSONObject(content);
                sn = resultJson.optString("sn");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Every sn is stored here, an empty one included, and a repeated sn overwrites its
            // text in place.
            mIatResults.put(sn, text);
            for (String key : mIatResults.keySet()) {
                resultBuffer.append(mIatResults.get(key));
            }
        } else {
            try {
                JSONObject resultJson = new JSONObject(content);
                sn = resultJson.optString("sn");
                pgs = resultJson.optString("pgs");
                rg = resultJson.optString("rg");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A replacement result first removes the sn range it corrects; rg has the form
            // "[start,end]", both ends inclusive.
            if ("rpl".equals(pgs) && !TextUtils.isEmpty(rg)) {
                String regex = rg.replace("[", "").replace("]", "");
                String[] array = regex.split(",");
                int start = Integer.parseInt(array[0]);
                int end = Integer.parseInt(array[1]);
                for (int i = start; i <= end; i++) {
                    mIatResults.remove("" + i);
                }
            }
            // A result without sn is not stored, and only the existing text is returned.
            if (!TextUtils.isEmpty(sn)) {
                mIatResults.put(sn, text);
            }
            for (String key : mIatResults.keySet()) {
                resultBuffer.append(mIatResults.get(key));
            }
        }
        return resultBuffer;
    }

    /**
     * Json结果解析
     */
    private static String parseIatResult(String json) {
        // Null or empty input yields an empty string.
        if (StringUtils.isEmpty(json)) {
            return "";
        }
        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);

            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                // Only the first candidate of each word is taken.
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (Exception e) {
            // On malformed JSON the words read before the error are still returned.
            e.printStackTrace();
        }
        return ret.toString();
    }


    /**
     * Only drops the trace id's listener; recording state is untouched.
     */
    public static void cancle(long traceId) {
        removeStartListener(traceId);
    }




    public static void writeAudio(byte[] audios) {
        // Audio the caller records itself goes to the engine for the session being listened to,
        // one frame after the other; the first frame opens the stream.
        SpeechUtil.processByteDataSequentiallySync(audios, mTraceId, isFirstPackage ? 0 : 1);
        // Cleared after the send, so only the first call after addStartListener passes 0.
        isFirstPackage = false;
    }

    public static void stopListen(long traceId) {
        // No more audio is fed: the recording loop ends and closes the stream with its last frame;
        // the text still to come reaches the session's listener.
        isRecording = false;
    }

    public static void release() {
        isRecording = false;
        // Nulling the field makes a later stopRecord skip the stop call.
        if (mRecord != null) {
            mRecord.release();
            mRecord = null;
        }
    }

    public static void destroy() {
        // Callers destroy as the recording ends, before the last text arrives, so the sessions'
        // listeners stay until their last result; the recorder goes.
        release();
    }
}
