package com.zalmevel.app.util.autoservice;

/**
 * One-to-one and small group video calls.
 */
public interface IVideoCallService {

    void joinMeeting(String channelId, String title, boolean showTip, boolean isAutoAnswer, boolean needJoinMeeting);

    /**
     * @return whether the current call is one-to-one
     */
    boolean is1V1();
}
