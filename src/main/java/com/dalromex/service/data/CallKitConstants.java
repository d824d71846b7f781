/*
 * Shared keys, codes and flag values for the call-service integration. It holds the authority,
 * package, service class and action used to reach the service, string keys for call fields, and
 * integer codes for directions, errors, audio routes, call types and call states.
 */
package com.dalromex.service.data;

public interface CallKitConstants {

    String CALL_SERVICE_AUTHORITY = "com.os.callService.provider.voipCall";
    String CALL_SERVICE_PACKAGE = "com.os.callservice";
    /**
     * Resolves to the package name followed by .voip.CallService.
     */
    String CALL_SERVICE_NAME = CALL_SERVICE_PACKAGE + ".voip.CallService";
    String CALL_SERVICE_ACTION = "android.call.action.callservice";

    String CALL_SERVICE_OS_SUPPORT = "isOSSupport";
    String IS_WORKABLE = "isWorkable";

    String KEY_MESSAGE_ID = "msg_id";
    String KEY_CALL_PACKAGE_NAME = "package";
    String KEY_CALL_ACTIVITY_NAME = "ui_name";
    String KEY_CALL_ID = "id";
    String KEY_CALL_TYPE = "type";
    String KEY_CALL_DIRECTION = "direction";
    String KEY_CALL_name = "name";
    String KEY_CALL_PROFILE = "profile";
    String KEY_CALL_STATE = "state";

    String KEY_AUDIO_ROUTE_CURRENT = "current_route";
    String KEY_AUDIO_ROUTE_SUPPORT = "support_route";
    String KEY_CALL_SHOW_BANNER_FOR_INCOMINGCALL = "banner";

    String KEY_CALL_IS_CONFERENCE = "conference";

    String KEY_CALL_IS_VOICE_ANSWER_SUPPORTED = "voice_answer_supported";

    /**
     * A VoipCall built with the no-argument constructor has direction 0, which equals
     * DIRECTION_UNKOWN.
     */
    int DIRECTION_UNKOWN = 0x00;
    int DIRECTION_INCOMING = 0x01;
    int DIRECTION_OUTGOING = 0x02;

    int ERROR_NONE = 0;
    int ERROR_NOT_REGISTERED = 5;
    int ERROR_FEATURE_UNSUPPORTED = 11;
    int ERROR_SERVICE_BINDER_DIED = 102;
    int ERROR_GET_USER_INFO = 1001;
    int ERROR_NO_AUDIO_PERMISSION = 1002;
    int ERROR_NO_CAMERA_PERMISSION = 1003;

    int ERROR_RTC_INIT = 1004;

    int EVENT_UPDATE_UI_CHANGE = 101;

    /**
     * Routes are single bits so that sets can be OR-ed: WIRED_OR_EARPIECE is 0x01 | 0x04 = 0x05,
     * and ROUTE_ALL is 0x01 | 0x02 | 0x04 | 0x08 | 0x10 = 0x1f.
     */
    int ROUTE_EARPIECE = 0x01;
    int ROUTE_BLUETOOTH = 0x02;
    int ROUTE_WIRED_HEADSET = 0x04;
    int ROUTE_WIRED_OR_EARPIECE = 0x05;
    int ROUTE_SPEAKER = 0x08;
    int ROUTE_STREAMING = 0x10;
    int ROUTE_ALL = 0x1f;

    int CELLULAR_CALL_EXISTS = 1;
    int VOIP_CALL_EXISTS = 2;
    int INVALID_CALL = 3;

    /**
     * A new VoipCall has type 0, which equals VOIP_CALL_TYPE_VOICE.
     */
    int VOIP_CALL_TYPE_VOICE = 0;
    int VOIP_CALL_TYPE_VIDEO = 1;

    int USER_ANSWER_CELLULAR_FIRST = 4;

    /**
     * A new VoipCall has state 0, which equals VOIP_CALL_STATE_IDLE; note that the codes skip
     * 0x02.
     */
    int VOIP_CALL_STATE_IDLE = 0x00;
    int VOIP_CALL_STATE_CONNECTING = 0x01;
    int VOIP_CALL_STATE_DIALING = 0x03;
    int VOIP_CALL_STATE_RINGING = 0x04;
    int VOIP_CALL_STATE_ACTIVE = 0x05;
    int VOIP_CALL_STATE_HOLDING = 0x06;
    int VOIP_CALL_STATE_DISCONNECTED = 0x07;
    int VOIP_CALL_STATE_ABORTED = 0x08;
    int VOIP_CALL_STATE_DISCONNECTING = 0x09;
    int VOIP_CALL_STATE_PULLING = 0x0a;
    int VOIP_CALL_STATE_ANSWERED = 0x0b;

    String EXTRA_VOIP_IS_FOREGROUND = "foreground";
}
