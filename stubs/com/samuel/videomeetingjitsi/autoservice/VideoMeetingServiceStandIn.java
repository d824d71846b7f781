// Stand-in for the meeting module's service (com.samuel.videomeetingjitsi and the vendor meeting
// SDKs behind it, which no registry serves): it keeps the join state the app reads. A join needs
// the SDK id and the meeting id as the SDKs do; it then counts as in the meeting (no media runs
// here) and answers 0, else it fails with 1.
package com.samuel.videomeetingjitsi.autoservice;

import android.app.Activity;
import android.text.TextUtils;

import com.zalmevel.app.util.autoservice.IVideoMeetingService;
import com.zalmevel.app.util.callback.CommonCallback;

import org.json.JSONObject;

public class VideoMeetingServiceStandIn implements IVideoMeetingService {
    public static final int JOINED = 0;
    public static final int JOIN_FAILED = 1;

    private volatile boolean inMeeting;
    private volatile boolean joining;

    @Override
    public void initAndJoinMeeting(JSONObject msgInfo, Activity activity, String sdkId, String sdkSecret, String sdkAccount,
                                   String meetingId, String name, String pwd, String serverAddr, boolean isCameraOn,
                                   boolean isMicOn, boolean isSpeakerOn, boolean isFaceBeautyOn,
                                   CommonCallback<Integer, Integer> callback) {
        if (TextUtils.isEmpty(sdkId) || TextUtils.isEmpty(meetingId)) {
            if (callback != null) {
                callback.onFail(JOIN_FAILED);
            }
            return;
        }
        inMeeting = true;
        VideoMeetingHelper.LAST_MEETING_CODE = meetingId;
        if (callback != null) {
            callback.onSuccess(JOINED);
        }
    }

    @Override
    public boolean isInMeeting() {
        return inMeeting;
    }

    @Override
    public boolean getIsJoinningMeeting() {
        return joining;
    }

    @Override
    public void setIsJoinningMeeting(boolean isJoinningMeeting) {
        joining = isJoinningMeeting;
    }

    @Override
    public void logOutMeeting() {
        inMeeting = false;
        VideoMeetingHelper.LAST_MEETING_CODE = "";
    }
}
