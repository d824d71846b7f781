package com.zalmevel.app.callkit.autoservice;

import android.app.Activity;

import com.zalmevel.app.util.autoservice.IVideoMeetingServiceAgora;
import com.zalmevel.app.util.task.Callback;

/**
 * Meetings over the call kit's Agora engine. The engine is created by CallService once the call
 * screen has the channel key (PreCallActivity), so a meeting can be set up at once.
 */
public class IVideoMeetingServiceAgoraImp implements IVideoMeetingServiceAgora {

    @Override
    public void joinAgoraMeeting(Activity activity, Callback callback) {
        if (callback != null) {
            callback.onCallback(null);
        }
    }
}
