/*
 * Routes one incoming call push payload, given as a JSON string, to CallService. The payload is
 * parsed into CallData. msgType "1" is an invite: it is dropped if its channel matches the
 * recorded offline-cancel channel, answered with a busy message if a call (or, outside SW mode, a
 * meeting) is already active, and otherwise launched with a single or group target. Other types
 * handle cancel messages 31 and 32 when no call service runs, drop types 6 and 31 in SW mode when
 * the service status is 3, and pass everything else to CallService.processPushMessage. The handler
 * reads and writes shared static state in Constants, VideoCallUtil and CallService.
 */
package com.zalmevel.app.businesskit.module.message;

import android.content.Context;
import android.text.TextUtils;

import com.zalmevel.app.callkit.CallService;
import com.zalmevel.app.callkit.model.CallData;
import com.zalmevel.app.callkit.model.LaunchParams;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IVideoMeetingService;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.utils.VideoCallUtil;

public class CallHandler {



    public static void handleCall(Context context, User callerProfile, final String message_pretty,int action_type) {
        // An empty payload is ignored before any parsing.
        if (TextUtils.isEmpty(message_pretty)) {
            return;
        }

        CallData callData = GsonUtil.getObject(message_pretty, CallData.class);

        //如果收到了取消消息就要阻止弹出
        if(String.valueOf(1).equals(callData.msgType)) {
            // An invite whose channelId equals Constants.offlineCancleChannelId is dropped.
            if (!TextUtils.isEmpty(Constants.offlineCancleChannelId) && Constants.offlineCancleChannelId.equals(callData.channelId)) {
                return;
            }
        }

        // The local user is attached before the invite and non-invite paths, so LaunchParams carry
        // it.
        callData.me = callerProfile;
        if (String.valueOf(1).equals(callData.msgType)) {
            // The caller's video call type is written to a static field on VideoCallUtil before
            // the busy or launch decision.
            VideoCallUtil.TYPE_VIDEO_CALL_REMOTE = callData.videoCallType;

            // targetGroupId 0 means a one-to-one call with the starter's cid and uid; any other
            // value is a group target.
            ChatTarget target = callData.targetGroupId == 0 ? ChatTarget.getSingleMsgTarget(callData.starter.getCid(), callData.starter.getUid()) : ChatTarget.getGroupMsgTarget(callData.targetGroupId);
            try {

                // A non-numeric type throws NumberFormatException, which the catch below swallows,
                // so neither a launch nor a busy reply happens.
                int type = Integer.parseInt(callData.type);
                AppLog.e("sw10", "onUserhandleCall:" + message_pretty);
                // Both branches launch the same way; they differ only in the busy test, which
                // outside SW mode also counts an active meeting.
                if(VideoCallUtil.getInstance().isVideoCallTypeSW()){
                    if (CallService.isServiceRunning(context)) {
                        CallService.sendBusyMsg(callData.channelId, callData.memberList);
                    } else {
                        // action_type 1 launches with autoHandle set and flag 0; any other value
                        // launches with flag -1.
                        if (action_type == 1) {
                            LaunchParams launchParams = new LaunchParams(type, target, callerProfile, callData);
                            launchParams.autoHandle = true;
                            CallService.launch(context, launchParams, 0);
                        } else {
                            CallService.launch(context, new LaunchParams(type, target, callerProfile, callData), -1);
                        }
                    }
                }else{
                    // If no IVideoMeetingService is found, hasMeeting stays false and only the
                    // running service counts as busy.
                    IVideoMeetingService iVideoMeetingService = EmobileServiceLoader.load(IVideoMeetingService.class);
                    boolean hasMeeting = false;
                    if(iVideoMeetingService != null){
                        hasMeeting = iVideoMeetingService.isInMeeting();
                    }
                    if (CallService.isServiceRunning(context) || hasMeeting) {
                        CallService.sendBusyMsg(callData.channelId, callData.memberList);
                    } else {
                        if (action_type == 1) {
                            LaunchParams launchParams = new LaunchParams(type, target, callerProfile, callData);
                            launchParams.autoHandle = true;
                            CallService.launch(context, launchParams, 0);
                        } else {
                            CallService.launch(context, new LaunchParams(type, target, callerProfile, callData), -1);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            if (String.valueOf(31).equals(callData.msgType) || String.valueOf(32).equals(callData.msgType)) {
                AppLog.e("sw101", "handleCall::TYPE_CANCEL");
                // A cancel of type 31 or 32 with no running call service only sets
                // CallService.shouldClose and returns without forwarding the message.
                if (!CallService.isServiceRunning(context)) {
                    AppLog.e("sw101", "handleCall::TYPE_CANCEL2" + callData.channelId + "\n" + CallService.channelId);
                    CallService.shouldClose = true;
                    return;
                }
            }
            try {
                AppLog.e("sw10010", "isVideoCallTypeSW:" + VideoCallUtil.getInstance().isVideoCallTypeSW());
                AppLog.e("sw10010", "isServiceRunning:" + CallService.getInstance().getStatus());
                AppLog.e("sw10010", "msgType:" + callData.msgType);
                // In SW mode with service status 3, messages of type 6 and 31 are dropped;
                // exceptions from this check are printed and forwarding continues.
                if (VideoCallUtil.getInstance().isVideoCallTypeSW() && CallService.getInstance().getStatus() == 3) {
                    if (String.valueOf(6).equals(callData.msgType) || String.valueOf(31).equals(callData.msgType)) {
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            CallService.processPushMessage(context, callerProfile, message_pretty);//其他信息
        }

    }
}
