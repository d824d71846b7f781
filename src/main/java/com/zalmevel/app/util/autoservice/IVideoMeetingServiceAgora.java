package com.zalmevel.app.util.autoservice;

import android.app.Activity;

import com.zalmevel.app.util.task.Callback;

/**
 * Meetings over the Agora engine.
 */
public interface IVideoMeetingServiceAgora {

    /**
     * Prepares the engine; the callback runs once the meeting can be set up.
     */
    void joinAgoraMeeting(Activity activity, Callback callback);
}
