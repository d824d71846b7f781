package com.zalmevel.app.util.autoservice;

import android.app.Activity;

import com.zalmevel.app.util.callback.CommonCallback;

import org.json.JSONObject;

/**
 * Video meetings of the configured meeting SDK.
 */
public interface IVideoMeetingService {

    /**
     * Starts the meeting SDK and joins the meeting. The three SDK strings and serverAddr mean
     * what the SDK in use needs (client id, secret or token, account or SSO address, server or
     * invitation address). The callback gets a result code.
     */
    void initAndJoinMeeting(JSONObject msgInfo, Activity activity, String sdkId, String sdkSecret,
                            String sdkAccount, String meetingId, String name, String pwd,
                            String serverAddr, boolean isCameraOn, boolean isMicOn,
                            boolean isSpeakerOn, boolean isFaceBeautyOn,
                            CommonCallback<Integer, Integer> callback);

    boolean isInMeeting();

    boolean getIsJoinningMeeting();

    void setIsJoinningMeeting(boolean isJoinningMeeting);

    /**
     * Leaves the meeting and signs out of the meeting SDK (at logout or team switch).
     */
    void logOutMeeting();
}
