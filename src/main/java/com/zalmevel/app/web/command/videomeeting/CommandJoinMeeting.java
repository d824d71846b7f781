/*
 * Joins a video meeting or starts a call when a web page sends joinMeeting, copying the request's
 * sdkInitInfo, meetingInfo, msgInfo and meetingConf into instance fields first. A request with
 * sdkType "4" and joinType "1" goes to IVideoMeetingServiceAgora and then to PreCallActivity, with
 * invitePersonAndPreCall used when no members were sent. Every other request goes through
 * IVideoMeetingService: a joining flag is set, a progress dialog appears, and sdkInitInfo's
 * sdkType picks which fields feed initAndJoinMeeting. Each join callback closes the dialog, clears
 * the flag and replies through mFunction. Because callbacks read the fields when they fire, they
 * see whatever the latest execute call on this instance stored.
 */
package com.zalmevel.app.web.command.videomeeting;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.samuel.videomeetingjitsi.autoservice.VideoMeetingHelper;
import com.zalmevel.app.callkit.CallService;
import com.zalmevel.app.callkit.autoservice.CallKitService;
import com.zalmevel.app.callkit.view.PreCallActivity;
import com.zalmevel.app.imkit.provider.Provider;
import com.zalmevel.app.imlib.autoservice.IVideoCallBackService;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.utils.ChatLimitManager;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.autoservice.IVideoMeetingService;
import com.zalmevel.app.util.autoservice.IVideoMeetingServiceAgora;
import com.zalmevel.app.util.callback.CommonCallback;
import com.zalmevel.app.util.dialog.ProgressDialogManager;
import com.zalmevel.app.util.js.AppJsonUtils;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.task.Callback;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.StringUtil;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.app.util.utils.VideoCallUtil;
import com.zalmevel.app.web.webviewprocess.command.WebProCommand;
import com.zalmevel.app.web.webviewprocess.jsbridge.CallBackFunction;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommandJoinMeeting implements WebProCommand {

    @Override
    public String name() {
        return "joinMeeting";
    }

    /**
     * sdkType comes from the top-level param and only selects the IVideoMeetingServiceAgora route.
     * sdkType2 is sdkInitInfo's own sdkType and selects the initAndJoinMeeting argument set.
     */
    private String sdkType,subId;
    String joinType;
    private JSONObject sdkInitInfo, meetingInfo, msgInfo,meetingConf;
    /**
     * All of these are overwritten from sdkInitInfo on every call, before any branch runs.
     */
    private String videoMeetingType, sdkType2, sdkId, sdkToken, ssoUrl, clientId, generalPwd, chairPwd, userAccount, userPwd, clientSecret, userName, serverIp, serverPort;
    //会议的参数信息
    private String id, num, title, type, pwd, inviteUrl;
    //是否开启摄像头
    boolean isCameraOn = false;
    //是否开始mic
    boolean isMicOn = false;
    //是否开扬声器
    boolean isSpeakerOn = false;
    //是否开始美颜
    boolean isFaceBeautyOn = false;
    //工具条上的mic开关控制
    boolean toolBarMic = false;
    /**
     * Replaced by the business kit login name on the service route. If that lookup throws, the
     * previous value stays, which is "" on a fresh instance.
     */
    String name = "";
    /**
     * A null or empty list makes the IVideoMeetingServiceAgora route ask the user to pick members
     * instead.
     */
    ArrayList<User> memberList;

    @Override
    public void execute(final FragmentActivity activity, View view, JSONObject param, final CallBackFunction dataCallBack) {
        AppLog.e("sw10", Utils.getDataFromJson(param, "sdkType") + "," + Utils.getDataFromJson(param, "joinType"));
        // Stored first so that every later reply, including those from asynchronous callbacks,
        // goes through this field.
        mFunction = dataCallBack;
        sdkType = Utils.getDataFromJson(param, "sdkType");
        joinType = Utils.getDataFromJson(param,"joinType");
        JSONArray memberJSON = Utils.getArrDataFromJson(param,"memberList");
        // The anonymous TypeToken subclass keeps the ArrayList<User> element type, so Gson builds
        // User objects rather than maps.
        Type userListtype = new TypeToken<ArrayList<User>>(){}.getType();
        // memberList is cleared when the parameter has no memberList array.
        if(memberJSON != null) {
            memberList = new Gson().fromJson(memberJSON.toString(), userListtype);
        } else {
            memberList = null;
        }
        sdkInitInfo = Utils.getJSONFromJson(param, "sdkInitInfo");
        meetingInfo = Utils.getJSONFromJson(param, "meetingInfo");
        msgInfo = Utils.getJSONFromJson(param, "msgInfo");
        meetingConf = Utils.getJSONFromJson(param, "meetingConf");
        //-----------------默认初始化信息-------------------------------------
        videoMeetingType = Utils.getDataFromJson(sdkInitInfo, "videoMeetingType");
        sdkType2 = Utils.getDataFromJson(sdkInitInfo, "sdkType");
        sdkId = Utils.getDataFromJson(sdkInitInfo, "sdkId");
        sdkToken = Utils.getDataFromJson(sdkInitInfo, "sdkToken");
        ssoUrl = Utils.getDataFromJson(sdkInitInfo, "ssoUrl");
        clientId = Utils.getDataFromJson(sdkInitInfo, "clientId");
        generalPwd = Utils.getDataFromJson(sdkInitInfo, "generalPwd");
        chairPwd = Utils.getDataFromJson(sdkInitInfo, "chairPwd");
        userAccount = Utils.getDataFromJson(sdkInitInfo, "userAccount");
        userPwd = Utils.getDataFromJson(sdkInitInfo, "userPwd");
        clientSecret = Utils.getDataFromJson(sdkInitInfo, "clientSecret");
        userName = Utils.getDataFromJson(sdkInitInfo, "userName");
        serverIp = Utils.getDataFromJson(sdkInitInfo, "serverIp");
        serverPort = Utils.getDataFromJson(sdkInitInfo, "serverPort");
        //声网直接处理
        if ("4".equals(sdkType) && "1".equals(joinType)) {
            // A running CallService only raises a toast; the page gets no reply, and the method
            // still returns below.
            if(CallService.isServiceRunning(activity)){
                AppToast.toastShort(LanguageUtil.getTextFromId("160038","\u6b63\u5728\u901a\u8bdd"));
            }else{
                // The object handed to this callback is ignored; the callback only decides how the
                // pre-call screen is reached.
                EmobileServiceLoader.load(IVideoMeetingServiceAgora.class).joinAgoraMeeting(null, new Callback() {
                    @Override
                    public void onCallback(Object obj) {
                        if(memberList == null || memberList.size() == 0) {
                            invitePersonAndPreCall(activity);
                        }else if (memberList != null){
                            // Extra video-call data is cleared before the pre-call screen opens,
                            // as invitePersonAndPreCall also does.
                            CallKitService callKitService = EmobileServiceLoader.load(CallKitService.class);
                            if (callKitService != null) {
                                callKitService.clearExtraDataByVideoCall();
                            }
                            ChatLimitManager.getInstance().checkChatLimit(activity, false, 5, memberList, new Callback<ArrayList<User>>() {
                                @Override
                                public void onCallback(ArrayList<User> filterResult) {
                                    // Success is reported only when the filtered list passes the
                                    // check and the activity is still alive. Otherwise the page
                                    // gets no reply.
                                    if (!ChatLimitManager.getInstance().isPrivateNulOrOnlyLoginUser(filterResult, false) && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                                        PreCallActivity.newInstance(activity, filterResult, null);
                                        mFunction.onCallBack(AppJsonUtils.getSuccessObject().toString());
                                    }
                                }
                            });
                        }
                    }
                });
            }
            // This return keeps the IVideoMeetingServiceAgora route away from
            // IVideoMeetingService, so the joining flag and dialog are never touched there.
            return;
        }
        if ("1".equals(videoMeetingType)) {//视频会议类型为1时必须有sdkId
            try {
                // This check replies with an error before the flag is set or the dialog shown. An
                // exception from the check is only printed, and the flow continues.
                if (StringUtil.isEmpty(sdkId)) {
                    mFunction.onCallBack(AppJsonUtils.getErrorObject().toString());
                    return;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        IVideoMeetingService videoMeetingService = EmobileServiceLoader.load(IVideoMeetingService.class);
        if (videoMeetingService != null) {
            // If the flag is already set, no new dialog is made and the join still goes ahead.
            // progressDialogManager then keeps any earlier instance, or null, which is why every
            // callback null-checks it.
            if(!videoMeetingService.getIsJoinningMeeting()){
                // The joining flag is set here and cleared when the join has succeeded or failed.
                videoMeetingService.setIsJoinningMeeting(true);
                progressDialogManager = new ProgressDialogManager(activity);
                progressDialogManager.showProgressDialog(null);
            }

        } else {
            mFunction.onCallBack(AppJsonUtils.getErrorObject().toString());
            return;
        }
        // Meeting details are read only after the service is known to exist.
        id = Utils.getDataFromJson(meetingInfo, "id");
        num = Utils.getDataFromJson(meetingInfo, "num");
        title = Utils.getDataFromJson(meetingInfo, "title");
        type = Utils.getDataFromJson(meetingInfo, "type");
        pwd = Utils.getDataFromJson(meetingInfo, "pwd");
        inviteUrl = Utils.getDataFromJson(meetingInfo, "inviteUrl");

        subId = Utils.getDataFromJson(meetingInfo, "subId");
        try {
            // parseBoolean is true only for "true" in any letter case, so "TRUE" turns a switch on
            // while "1", "yes" or null leave it off.
            isCameraOn = Boolean.parseBoolean(Utils.getDataFromJson(meetingConf, "isCameraOn"));
            isMicOn = Boolean.parseBoolean(Utils.getDataFromJson(meetingConf, "isMicOn"));
            isSpeakerOn = Boolean.parseBoolean(Utils.getDataFromJson(meetingConf, "isSpeakerOn"));
            isFaceBeautyOn = Boolean.parseBoolean(Utils.getDataFromJson(meetingConf, "isFaceBeautyOn"));
            toolBarMic = Boolean.parseBoolean(Utils.getDataFromJson(meetingConf, "toolBarMic"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            IGetBusinessKitService getBusinessKitService = EmobileServiceLoader.load(IGetBusinessKitService.class);
            // A null service throws here; the exception is caught and name keeps its previous
            // value.
            name = getBusinessKitService.getLoginName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (videoMeetingService != null) {
            if ("5".equals(sdkType2)) {
                // The four calls share one positional signature but fill it differently. This one
                // passes clientSecret, userAccount, id, name, userPwd and serverIp.
                videoMeetingService.initAndJoinMeeting(msgInfo, activity, clientId, clientSecret, userAccount, id, name, userPwd, serverIp, isCameraOn, isMicOn, isSpeakerOn, true, new CommonCallback<Integer, Integer>() {
                    @Override
                    public void onSuccess(Integer integer) {
                        if (progressDialogManager != null) {
                            progressDialogManager.dismissProgressDialog();
                        }
                        videoMeetingService.setIsJoinningMeeting(false);
                        mFunction.onCallBack(AppJsonUtils.getSuccessObject().toString());
                    }

                    @Override
                    public void onFail(Integer integer) {
                        if (progressDialogManager != null) {
                            progressDialogManager.dismissProgressDialog();
                        }
                        videoMeetingService.setIsJoinningMeeting(false);
                        // Code 0 replies with an error, and code 5 only shows a toast. Any other
                        // failure code gives neither, so the page waits without a reply.
                        if (integer == 0) {
                            mFunction.onCallBack(AppJsonUtils.getErrorObject().toString());
                        } else if (5 == integer) {
                            AppToast.toastLong(LanguageUtil.getTextFromId("208430", "\u4f1a\u8bae\u5ba4\u7528\u6237\u5df2\u5b58\u5728"));
                        }
                    }
                });
            } else if ("6".equals(sdkType2)) {
                // Compared with "5", this call passes userPwd where clientSecret was, userName in
                // place of name, and pwd in place of userPwd.
                videoMeetingService.initAndJoinMeeting(msgInfo, activity, clientId, userPwd, userAccount, id, userName, pwd, serverIp, isCameraOn, isMicOn, isSpeakerOn, true, new CommonCallback<Integer, Integer>() {
                    @Override
                    public void onSuccess(Integer integer) {
                        if (progressDialogManager != null) {
                            progressDialogManager.dismissProgressDialog();
                        }
                        videoMeetingService.setIsJoinningMeeting(false);
                        mFunction.onCallBack(AppJsonUtils.getSuccessObject().toString());
                    }

                    @Override
                    public void onFail(Integer res) {
                        if (progressDialogManager != null) {
                            progressDialogManager.dismissProgressDialog();
                        }
                        videoMeetingService.setIsJoinningMeeting(false);
                        if (0 == res) {
                            mFunction.onCallBack(AppJsonUtils.getErrorObject().toString());
                        } else if (5 == res) {
                            AppToast.toastLong(LanguageUtil.getTextFromId("208430", "\u4f1a\u8bae\u5ba4\u7528\u6237\u5df2\u5b58\u5728"));
                        }
                    }
                });
            } else if ("7".equals(sdkType2)) {
            //type=7为jitsi会议sdk
                if (!VideoCallUtil.IS_OPEN_VIDEO_MEETING || StringUtil.isEmpty(VideoCallUtil.jitsiAddr)){
                    // The guards in this branch run in a fixed order: feature setup, same meeting,
                    // active call service, active meeting. Each one closes the dialog, clears the
                    // flag and replies with an error before returning.
                    if (progressDialogManager != null) {
                        progressDialogManager.dismissProgressDialog();
                    }
                    AppToast.toastLong(LanguageUtil.getTextFromId("279892","\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u5728\u540e\u53f0\u5f00\u542f\u97f3\u89c6\u9891\u4f1a\u8bae\u529f\u80fd"));
                    videoMeetingService.setIsJoinningMeeting(false);
                    mFunction.onCallBack(AppJsonUtils.getErrorObject().toString());
                    return;
                }

                // Rejoining the meeting that is already active shows a toast and closes the
                // progress dialog.
                if (StringUtil.isNotEmpty(id) && id.equals(VideoMeetingHelper.LAST_MEETING_CODE)) {
                    if (progressDialogManager != null) {
                        progressDialogManager.dismissProgressDialog();
                    }
                    AppToast.toastLong(LanguageUtil.getTextFromId("114221","\u5df2\u5728\u8be5\u4f1a\u8bae\u4e2d\uff0c\u65e0\u9700\u91cd\u590d\u52a0\u5165\u3002"));
                    videoMeetingService.setIsJoinningMeeting(false);
                    mFunction.onCallBack(AppJsonUtils.getErrorObject().toString());
                    return;
                }

                IVideoCallBackService iVideoCallBackService = EmobileServiceLoader.load(IVideoCallBackService.class);
                // A missing IVideoCallBackService skips this guard instead of blocking the join.
                if (iVideoCallBackService != null && iVideoCallBackService.isServiceRunning(activity)) {
                    if (progressDialogManager != null) {
                        progressDialogManager.dismissProgressDialog();
                    }
                    AppToast.toastLong(LanguageUtil.getTextFromId("160038", "\u6b63\u5728\u901a\u8bdd\u4e2d"));
                    videoMeetingService.setIsJoinningMeeting(false);
                    mFunction.onCallBack(AppJsonUtils.getErrorObject().toString());
                    return;
                }
                // Checked after the call service, so either condition shows the same toast.
                if (videoMeetingService.isInMeeting()) {
                    if (progressDialogManager != null) {
                        progressDialogManager.dismissProgressDialog();
                    }
                    AppToast.toastLong(LanguageUtil.getTextFromId("160038", "\u6b63\u5728\u901a\u8bdd\u4e2d"));
                    videoMeetingService.setIsJoinningMeeting(false);
                    mFunction.onCallBack(AppJsonUtils.getErrorObject().toString());
                    return;
                }
                // This call passes title in the slot where the other branches pass a user name.
                videoMeetingService.initAndJoinMeeting(msgInfo, activity, clientId, userPwd, userAccount, id, title, pwd, serverIp, isCameraOn, isMicOn, isSpeakerOn, true, new CommonCallback<Integer, Integer>() {
                    @Override
                    public void onSuccess(Integer integer) {
                        if (progressDialogManager != null) {
                            progressDialogManager.dismissProgressDialog();
                        }
                        videoMeetingService.setIsJoinningMeeting(false);
                        mFunction.onCallBack(AppJsonUtils.getSuccessObject().toString());
                    }

                    @Override
                    public void onFail(Integer res) {
                        if (progressDialogManager != null) {
                            progressDialogManager.dismissProgressDialog();
                        }
                        videoMeetingService.setIsJoinningMeeting(false);
                        if (0 == res) {
                            mFunction.onCallBack(AppJsonUtils.getErrorObject().toString());
                        } else if (5 == res) {
                            AppToast.toastLong(LanguageUtil.getTextFromId("208430", "\u4f1a\u8bae\u5ba4\u7528\u6237\u5df2\u5b58\u5728"));
                        }
                    }
                });
            } else {
                // When sdkId is empty this dismisses the progress dialog that may have been shown
                // above and returns.
                String thirdSdkId = sdkId;
                if (TextUtils.isEmpty(thirdSdkId)) {
                    AppLog.e("hstvideo", "sdkId is null");
                    if (progressDialogManager != null) {
                        progressDialogManager.dismissProgressDialog();
                    }
                    videoMeetingService.setIsJoinningMeeting(false);
                    mFunction.onCallBack(AppJsonUtils.getErrorObject().toString());
                    return;
                }

                // This call uses sdkId, sdkToken, ssoUrl, name, pwd and inviteUrl, and passes
                // isFaceBeautyOn where the other branches pass true.
                videoMeetingService.initAndJoinMeeting(msgInfo, activity, thirdSdkId, sdkToken, ssoUrl, id, name, pwd, inviteUrl, isCameraOn, isMicOn, isSpeakerOn, isFaceBeautyOn, new CommonCallback<Integer, Integer>() {
                    @Override
                    public void onSuccess(Integer integer) {
                        if (progressDialogManager != null) {
                            progressDialogManager.dismissProgressDialog();
                        }
                        videoMeetingService.setIsJoinningMeeting(false);
                        mFunction.onCallBack(AppJsonUtils.getSuccessObject().toString());
                    }

                    @Override
                    public void onFail(Integer res) {
                        if (progressDialogManager != null) {
                            progressDialogManager.dismissProgressDialog();
                        }
                        videoMeetingService.setIsJoinningMeeting(false);
                        // Unlike the other branches, every failure code here replies with an
                        // error.
                        mFunction.onCallBack(AppJsonUtils.getErrorObject().toString());
                    }
                });
            }
        }
    }

    /**
     * Lets the user pick members through getCallMember, then sends the choice through the same
     * chat-limit check as a request that carries members. Success is reported only after
     * PreCallActivity opens. An empty choice, a failed check, a dead activity or a missing
     * CallKitService all leave the page without a reply.
     */
    public void invitePersonAndPreCall(FragmentActivity activity) {
        CallKitService callKitService = EmobileServiceLoader.load(CallKitService.class);
        if (callKitService != null) {
            callKitService.clearExtraDataByVideoCall();
            callKitService.getCallMember(activity, 1, new Provider<List<User>>() {
                @Override
                public void onReturn(List<User> users) {
                    if (users != null && users.size() > 0) {
                        ChatLimitManager.getInstance().checkChatLimit(activity, false, 5, users, new Callback<ArrayList<User>>() {
                            @Override
                            public void onCallback(ArrayList<User> users) {
                                // These are the same liveness and membership checks as on the
                                // route where the request carries members.
                                if (!ChatLimitManager.getInstance().isPrivateNulOrOnlyLoginUser(users, false) && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                                    PreCallActivity.newInstance(activity, users, null);
                                    mFunction.onCallBack(AppJsonUtils.getSuccessObject().toString());
                                }
                            }
                        });
                    }
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * Reassigned on every execute, so a callback from an earlier call replies through the newest
     * page callback.
     */
    private CallBackFunction mFunction;
    /**
     * Created only when the joining flag was clear; the join callbacks share it and dismiss it.
     */
    ProgressDialogManager progressDialogManager;
}
