package com.dalromex.service;

import android.os.Bundle;

/**
 * What the system call UI asks of the app. CallKitManager runs each method on its own handler
 * thread, in the order the OS sent them.
 */
public interface CallKitCallBack {

    void onCallKitEvent(int event, Bundle bundle);

    void answerCall(String callId);

    void answerCallWithType(String callId, int callType);

    void rejectCall(String callId);

    void changeCallType(String callId, int callType);

    void disconnectCall(String callId);

    void mute(String callId, boolean mute);

    void changeAudioRoute(String callId, int route);
}
