/*
 * Keeps process-wide video call settings in static fields and hands call and meeting requests to
 * services found through EmobileServiceLoader. The single instance from getInstance reads and
 * writes those statics, so every caller sees the same values. VIDEO_TYPE_STR picks the backend
 * code. The open-video flag is decoded from a numeric settings string and stored in AppCacheUtils.
 */
package com.zalmevel.app.util.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IVideoCallService;
import com.zalmevel.app.util.autoservice.IVideoMeetingService;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.callback.CommonCallback;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.toast.AppToast;

import java.util.Objects;

public class VideoCallUtil {
    public static int TYPE_VIDEO_CALL_SHENGWANG = 10;
    public static int TYPE_VIDEO_CALL_JITSI = 12;
    public static int TYPE_VIDEO_CALL_REMOTE = 0;//当前正在使用的视频类型
    public static boolean IS_OPEN_VIDEO_MEETING = false;//是否开启视频会议功能
    public static String VIDEO_TYPE_STR = "agora";//agora声网，jitsi
    public static String jitsiAddr = "";

    public String getJitsiAddr() {
        return jitsiAddr;
    }

    public void setJitsiAddr(String jitsiAddr) {
        VideoCallUtil.jitsiAddr = jitsiAddr;
    }

    public boolean isOpenVideoMeeting() {
        return IS_OPEN_VIDEO_MEETING;
    }

    /**
     * Any nonzero openType turns the meeting feature on, including a negative one. Only 0 turns it
     * off.
     */
    public void setIsOpenVideoMeeting(int openType) {
        if (openType == 0) {
            IS_OPEN_VIDEO_MEETING = false;
        } else {
            IS_OPEN_VIDEO_MEETING = true;
        }
    }

    /**
     * The JVM initialises the holder class on the first getInstance call, so the instance is
     * created lazily and only once without explicit locking.
     */
    private static class SingletonHolder {
        private static final VideoCallUtil sInstance;

        static {
            sInstance = new VideoCallUtil();
        }
    }

    public static VideoCallUtil getInstance() {
        return SingletonHolder.sInstance;
    }

    public boolean isVideoCallTypeSW() {
        return getVideoCallType() == TYPE_VIDEO_CALL_SHENGWANG;
    }

    /**
     * An empty value, "agora" and any unrecognised value all map to TYPE_VIDEO_CALL_SHENGWANG
     * (10). Only the exact, case-sensitive "jitsi" gives TYPE_VIDEO_CALL_JITSI (12).
     */
    public int getVideoCallType() {
        if (StringUtil.isEmpty(VIDEO_TYPE_STR) || "agora".equals(VIDEO_TYPE_STR)) {
            return TYPE_VIDEO_CALL_SHENGWANG;
        } else {
            if ("jitsi".equals(VIDEO_TYPE_STR)) {
                return TYPE_VIDEO_CALL_JITSI;
            }else {
                return TYPE_VIDEO_CALL_SHENGWANG;
            }
        }
    }

    public void joinVideoCall(String channelId,String title,boolean show_tip,boolean is_auto_answer,boolean needJoinMeeting) {
        IVideoCallService service = EmobileServiceLoader.load(IVideoCallService.class);
        // If no IVideoCallService implementation is loaded, the request is dropped silently.
        if (service != null) {
            AppLog.e("sw101", "joinVideoCall11");
            service.joinMeeting(channelId,title,show_tip,is_auto_answer, needJoinMeeting);
        }
    }

    public void joinVideoMeeting(Activity activity,String channelName) {
        IVideoMeetingService service = EmobileServiceLoader.load(IVideoMeetingService.class);
        // While a meeting is active, a localized busy toast is shown and no second meeting is
        // started.
        if (service != null && service.isInMeeting()) {
            AppToast.toastLong(LanguageUtil.getTextFromId("160038", "正在通话中"));
            return;
        }
        IVideoMeetingService service1 = EmobileServiceLoader.load(IVideoMeetingService.class);
        if (service1 != null) {
            // Success is only logged and failure is ignored, so the caller gets no result back.
            service1.initAndJoinMeeting(null,activity,null,null,null,channelName,null,"",null,false,false,false, true,new CommonCallback<Integer, Integer>() {
                @Override
                public void onSuccess(Integer data) {
                        AppLog.e("sw10", "  service.sendInviteMembe");
                }

                @Override
                public void onFail(Integer code) {

                }
            });
        }

    }

    public boolean is1V1Call() {
        IVideoCallService service = EmobileServiceLoader.load(IVideoCallService.class);
        if (service != null) {
            return service.is1V1();
        }
        // Without a call service the call counts as one-to-one.
        return true;
    }

    public boolean isOpenVideoState() {
        // Defaults to true when nothing has been stored yet.
        return AppCacheUtils.get("videomeettingstate", true);
    }

    public void setOpenVideoState(String strState, boolean openVideoState) {
        // A non-empty strState is parsed as a decimal integer and turned into binary. The sixth
        // character from the right decides the flag, and "0" means open. For example, "32" becomes
        // "100000" and stores false, while "5" becomes "101", which is too short, so it reads "0"
        // and stores true. A non-numeric strState throws NumberFormatException.
        AppCacheUtils.putBoolean("videomeettingstate", !TextUtils.isEmpty(strState) ? Objects.equals("0", getCharAt(transformOnOff(Integer.parseInt(strState)), 6)) : openVideoState);
    }
    /**
     * pos counts from the right end, so pos 1 is the last character. An empty string, or one
     * shorter than pos, reads as "0".
     */
    private String getCharAt(String str, int pos){
        if (!TextUtils.isEmpty(str)&&str.length() - pos >= 0) {
            return String.valueOf(str.charAt(str.length() - pos));
        } else {
            return "0";
        }
    }

    private String transformOnOff(int num){
        return Integer.toBinaryString(num);
    }
}
