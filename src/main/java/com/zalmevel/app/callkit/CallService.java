/*
 * Runs one audio or video call as a foreground service. launch() checks permissions and starts the
 * service; onStartCommand copies the LaunchParams into instance and static fields, sets up the RTC
 * engine when isVideoCallTypeSW() is true, joins or rings, and arms the timeouts. Remote events
 * arrive two ways: engine callbacks in mRtcEventHandler, and IM pass-through messages that
 * processPushMessage broadcasts to mReceiver. Both update the per-member statuses kept by AgoraApi
 * and the call status field (1 inviting, 2 ringing, 3 connected, 4 finishing). The call UI binds
 * through VideoChatHandlerImpl and gets updates through mVideoChatListener. onFinishChat tears
 * everything down and stops the service two seconds later.
 */
package com.zalmevel.app.callkit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ActivityUtils;
import com.zalmevel.app.basekit.base.BaseApplication;
import com.zalmevel.app.basekit.util.SplitConfigHelper;
import com.zalmevel.app.callkit.autoservice.CallKitService;
import com.zalmevel.app.callkit.model.CallData;
import com.zalmevel.app.callkit.model.LaunchParams;
import com.zalmevel.app.callkit.model.UserAction;
import com.zalmevel.app.callkit.model.UserVolumeInfo;
import com.zalmevel.app.callkit.utils.AgoraApi;
import com.zalmevel.app.callkit.utils.AppLifecycleTracker;
import com.zalmevel.app.callkit.utils.ChatLogger;
import com.zalmevel.app.callkit.utils.LoopMediaPlayer;
import com.zalmevel.app.callkit.utils.MeetingHelper;
import com.zalmevel.app.callkit.view.CallActivity;
import com.zalmevel.app.callkit.view.CallMiniWindow;
import com.zalmevel.app.callkit.view.CustomDialogFragment;
import com.zalmevel.app.callkit.widget.floatwindow.IFloatWindow;
import com.zalmevel.app.callkit.widget.floatwindow.PermissionListener;
import com.zalmevel.app.imkit.WeaverIM;
import com.zalmevel.app.imkit.audio.AudioModeManger;
import com.zalmevel.app.imkit.utils.PermissionUtils;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.Callback;
import com.zalmevel.app.imlib.callback.NoticeHandler;
import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.callback.SendMessageCallback;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.model.AvCallKey2;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.MemberDetail;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.model.UserDetail;
import com.zalmevel.app.imlib.sdk.param.PushItem;
import com.zalmevel.app.imlib.sdk.param.RemindPush;
import com.zalmevel.app.imlib.utils.DateTimeUtils;
import com.zalmevel.app.util.AppCommonParams.Config;
import com.zalmevel.app.util.Constants;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IVideoMeetingService;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.downloadmanager.utils.LogUtils;
import com.zalmevel.app.util.file.AppFileUtils;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.permission.RxPermissions;
import com.zalmevel.app.util.rx.BaseObserver;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.PushUtils;
import com.zalmevel.app.util.utils.StringUtil;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.app.util.utils.VideoCallUtil;

import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.UserInfo;
import io.agora.rtc2.proxy.LocalAccessPointConfiguration;
import io.agora.rtc2.video.BeautyOptions;
import io.agora.rtc2.video.VideoEncoderConfiguration;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides running the call, the service is the float window's click listener, the
 * overlay-permission listener passed to CallMiniWindow, and the top-activity listener registered
 * in onStartCommand. The constructor stores the instance in sInstance so getInstance() reaches the
 * live service.
 */
public class CallService extends Service implements View.OnClickListener, PermissionListener, AppLifecycleTracker.ActivityStackListener {
    public static final String TAG = CallService.class.getSimpleName();
    /**
     * Extra keys shared by the intent that starts this service and the CallActivity intent built
     * in createActivityIntent, so both read LaunchParams and the action type the same way.
     */
    public static final String EXTRA_LAUNCH_PARAMS = "EXTRA_LAUNCH_PARAMS";
    public static final String EXTRA_LAUNCH_ACTION_TYPE = "EXTRA_LAUNCH_ACTION_TYPE";
    public static final String EXTRA_PUSH_FROM_USER = "EXTRA_PUSH_FROM_USER";
    public static final String EXTRA_PUSH_CONTENT = "EXTRA_PUSH_CONTENT";
    public static final String CHANNEL_ID = "eteams_video_chat_service_channel";
    /**
     * Broadcast that reopens the call UI. restoreCallingPanel and the float window click send it;
     * mReceiver decides between CallActivity and the incoming-call dialog.
     */
    public static final String ACTION_RESTORE_CALLING_PANEL = "com.zalmevel.app.callkit.ACTION_RESTORE_CALLING_PANEL";
    public static final String ACTION_PUSH_MESSAGE = "com.zalmevel.app.callkit.ACTION_PUSH_MESSAGE";
    /**
     * startForeground and every later notify call use this one id, so each update replaces the
     * single call notification instead of adding another.
     */
    public static final int NOTIFICATION_ID = 11;
    public static final int ACTION_TYPE_CALLING_NORMAL = 0;
    public static final int ACTION_TYPE_CALLING_ACCEPT = 1;  // 接电话  直接启动视频通话页面
    public static final int ACTION_TYPE_CALLING_RECEIVE = -1;  //  来电话  提示接听和拒绝
    public static final int ACTION_TYPE_CALLING_CHANGEVOICE = 2;
    public static final int ACTION_TYPE_CALLING_REJECT = 3;  //  直接拒绝
    /**
     * Static, so mReceiver can read it: ACTION_TYPE_CALLING_NORMAL opens CallActivity on restore,
     * and any other value shows the receive dialog. joinChannelByGetToken resets it to normal once
     * the invitee accepts.
     */
    public static int mActionType = 0;
    /**
     * 60,000 ms. Used by InvitationTimeOut, AcceptTimeOut and the grace window in launch and
     * requestAlertWindowPermission, measured from the moment launch was called.
     */
    private static final long TIME_OUT = 1 * 60 * 1000L;  // 1分钟
    /**
     * Static engine handle. initializeEngine creates it only on the SW path and only when appId is
     * non-null, so the other paths guard every use with isVideoCallTypeSW().
     */
    public static RtcEngine mRtcEngine;
    /**
     * memberList includes Me and memberListExcludeMe does not. Both are static so the static send
     * helpers can target them, and they stay null until the first onStartCommand fills them.
     */
    public static ArrayList<User> memberList, memberListExcludeMe;
    /**
     * launch resets this to false. While it is true, a restore broadcast finishes the chat instead
     * of reopening the UI.
     */
    public static boolean shouldClose = false;
    /**
     * Static channel id. sendReport and cancelSendStrongMsg read this field rather than a
     * parameter, so the denial paths in launch set it before reporting.
     */
    public static String channelId;
    /**
     * Incoming-call dialog fragment created by showTopReceiveDialog. Cancel, busy, hang-out,
     * timeout and finish paths all dismiss it, and onFinishChat also clears it.
     */
    static CustomDialogFragment dialog;
    /**
     * The activity that was current when launch ran. The permission callbacks use it, and
     * showTopReceiveDialog falls back to it when no top activity is found.
     */
    private static FragmentActivity activity;
    static CallService sInstance;
    /**
     * Join events for uids the engine could not yet map to an account. onUserInfoUpdated drains
     * the entries for a uid once its account is known.
     */
    List<UserAction> actionList;
    /**
     * Local access point settings from the launch params. On the invitee path,
     * joinChannelByGetToken overwrites them with the server's answer before joining.
     */
    public String verifyDomainName;
    public ArrayList<String> iplist;
    /**
     * Call-record type picked by whichever path ends the call. onFinishChat sends a record message
     * only when the starter ends with a non-zero value, then resets it to 0.
     */
    public int avCallMsgType;
    /**
     * True only when Me equals the params' inviter; it is never reset to false on this instance.
     */
    private boolean isStarter;
    /**
     * Derived from sessionType ("1" gives false). refreshNotification can force it false for a
     * single peer, changeMeeting sets it true, and onFinishChatInVideocall recomputes it from
     * is1V1Call.
     */
    private boolean multiUser;
    /**
     * Float window text. It holds the waiting text until the call connects; after that,
     * updateFloatTimeCount replaces it with the elapsed duration.
     */
    private String miniWindowContent;
    /**
     * Call status: 1 after inviting, 2 while ringing as invitee, 3 once connected, 4 after
     * onFinishChat (isFinishing).
     */
    private int status;
    private String token, appId;
    private int mode;
    /**
     * When this is "1", joinChannel goes through the local access point with an empty token; any
     * other value joins with the token.
     */
    private String whetherPrivate;
    private Context mContext;
    /**
     * Created in onCreate on the main thread. It runs the timeouts, the one-second tick and the
     * delayed stopSelf, and stopAndDestroy clears all of them at once.
     */
    private Handler mHandler;
    private Vibrator vibrator;  // 震动
    private NotificationManager mNotificationManager;
    private NotificationChannel mNotificationChannel;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Set on the first onStartCommand; a non-null value makes later start requests return
     * immediately. The binder methods store UI state (mute, camera, handsfree) in it.
     */
    private LaunchParams mLaunchParams;
    /**
     * 2 selects the video engine setup and video strings, 1 means audio; switchAudioCall changes
     * it to 1 in the middle of a call.
     */
    private int mCallType;
    private ChatTarget chatTarget;
    /**
     * Outcome code the UI reads through getChatFinishType. The busy, refuse, leave, timeout and
     * other-client paths each set their own value; 0 means the multi-user call goes on.
     */
    private int chatFinishType;
    private User starter;
    /**
     * Only armed while ringing as invitee (status 2); onConnected cancels it and sets it back to
     * null.
     */
    private Runnable acceptTimeOut;
    /**
     * -1 until the engine reports its first route; getAudioRoute hands the UI the latest value.
     */
    private int audioRoute = -1;
    private VideoChatHandlerImpl mVideoChatHandler;
    /**
     * Set through the binder and null-checked before every call, so events raised before the UI
     * binds are dropped; only the finished state is replayed on bind.
     */
    public VideoChatListener mVideoChatListener;
    /**
     * Becomes true after onStartCommand registers mReceiver. It gates pass-through message
     * handling and the unregisterReceiver call in onDestroy.
     */
    private boolean started;
    /**
     * Set by onConnected. It is the base for the one-second tick and for the duration in the
     * call-record message.
     */
    private long startTimeInMillis;
    /**
     * Engine callbacks. They resolve engine uids to Users through AgoraApi's cache and forward
     * results to the bound UI listener, catching RemoteException each time.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {

        // Fires when this device joins the channel. Callbacks that arrive after finishing are
        // ignored.
        @Override
        public void onJoinChannelSuccess(final String channel, final int uid, int elapsed) {
            AppLog.e("sw10", "onJoinChannelSuccess--uid" + uid + "channelid" + channel);
            if (isFinishing()) {
                return;
            }
            // Maps our own uid to Me so that later callbacks carrying this uid resolve to a User.
            AgoraApi.cacheUserWithUid(uid, MeetingHelper.Me);
            AgoraApi.setRemoteViewReady(MeetingHelper.Me, true);
            // Only the invitee treats its own join as connecting, since it joins only after
            // accepting. The starter stays at status 1 until a remote user joins (onUserJoined).
            if (!isStarter) {
                afterJoinChannel();

                sendAcceptMsg();
                status = 3;
                setMemberStatus(MeetingHelper.Me, 2);
                notifyStatus();
                onConnected();
            }

            try {
                if (mVideoChatListener != null) mVideoChatListener.onJoinChannelSuccess(channel, uid, elapsed);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
            // Entries with uid 0 are skipped, and so are uids not yet cached to a User. The
            // listener is called only when at least one known speaker remains.
            if (speakers != null && speakers.length > 0) {
                try {
                    List<UserVolumeInfo> infoList = new ArrayList<>();
                    for (IRtcEngineEventHandler.AudioVolumeInfo info : speakers) {
                        if (info.uid != 0) {
                            User user = AgoraApi.getCachedUser(info.uid);
                            if (user != null) {
                                infoList.add(new UserVolumeInfo(user, info.volume));
                            }
                        }
                    }

                    if (!infoList.isEmpty() && mVideoChatListener != null) {
                        mVideoChatListener.onAudioVolumeIndication(infoList);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onAudioRouteChanged(int routing) {
            ChatLogger.log("onAudioRouteChanged... " + ChatLogger.getAudioRouteDisplay(routing));
            // Stored before forwarding, so getAudioRoute is correct even if no listener is bound.
            audioRoute = routing;

            if (mVideoChatListener != null) {
                try {
                    mVideoChatListener.onAudioRouteChanged(routing);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onPermissionError(int permission) {
            super.onPermissionError(permission);
            AppToast.toastShort(permission);
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            super.onUserMuteAudio(uid, muted);
            AppLog.e("sw10", "onUserMuteAudio uid : " + uid + ", muted:" + muted);

        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            super.onUserMuteVideo(uid, muted);
            AppLog.e("sw10", "onUserMuteVideo uid : " + uid + ", muted:" + muted);
        }

        // handles setting the remote video view
        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
            // Uids not yet cached are ignored completely, including the listener call. State 0
            // clears the user's remote-view flag, 1 and 2 set it, and any other state leaves the
            // flag as it is but is still forwarded.
            ChatLogger.log("onRemoteVideoStateChanged uid: " + uid
                    + ", state: " + ChatLogger.getVideoStateDisplay(state)
                    + ", reason: " + ChatLogger.getVideoReasonDisplay(reason));
            User user = AgoraApi.getCachedUser(uid);
            if (user != null) {
                switch (state) {
                    // stopped
                    case 0:
                        AgoraApi.setRemoteViewReady(user, false);
                        break;
                    // starting / decoding
                    case 1:
                    case 2:
                        AgoraApi.setRemoteViewReady(user, true);
                        break;
                }
                if (mVideoChatListener != null) {
                    try {
                        mVideoChatListener.onRemoteVideoStateChanged(user, state, reason, elapsed);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            if (mVideoChatListener != null) {
                try {
                    mVideoChatListener.onConnectionStateChanged(state, reason);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onConnectionLost() {
            if (mVideoChatListener != null) {
                try {
                    mVideoChatListener.onConnectionLost();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        // Resolves the uid's account to a User and caches the mapping, then replays any join
        // deferred for that uid. Every queued action for the uid is removed, whether or not it was
        // a join.
        @Override
        public void onUserInfoUpdated(int uid, UserInfo userInfo) {
            User user = AgoraApi.getUserByAccount(userInfo.userAccount);
            AgoraApi.cacheUserWithUid(uid, user);

            Iterator<UserAction> iterator = actionList.iterator();
            while (iterator.hasNext()) {
                UserAction action = iterator.next();
                // match uid
                if (uid == action.uid) {
                    if ("ACTION_JOIN_IN".equals(action.action)) {
                        CallService.this.onUserJoined(user);
                    }
                    iterator.remove();
                }
            }
        }

        // handles join event
        @Override
        public void onUserJoined(final int uid, int elapsed) {
            AppLog.e("sw10", "onUserJoined--uid" + uid + "\nelapsed" + elapsed);
            CallService.this.onUserJoined(uid);
        }

        // handles user offline
        @Override
        public void onUserOffline(int uid, int reason) {
            // Only multi-user video calls mark the user as left (3) here and notify
            // afterPersonLeave. Other departures update status when the hang-out message reaches
            // onUserLeft.
            User user = AgoraApi.getCachedUser(uid);
            if (user != null) {
                AppLog.e("sw10", "onUserOffline--" + uid + "\n" + MeetingHelper.getUserName(user));
                if (multiUser && mCallType == 2) {
                    setMemberStatus(user, 3);
                    try {
                        if (mVideoChatListener != null) mVideoChatListener.afterPersonLeave(user);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                ChatLogger.loge("user offline, cannot find user by uid!");
            }

            // The uid mapping is removed even when no User was found for it.
            AgoraApi.deleteUserUid(user, uid);
        }
    };
    private String sessionType;
    /**
     * Receives the two app-internal broadcasts: the restore request and pass-through IM messages
     * forwarded by processPushMessage.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_RESTORE_CALLING_PANEL.equals(intent.getAction())) {
                if (shouldClose) {
                    onFinishChat();
                } else {
                    if (mActionType == ACTION_TYPE_CALLING_NORMAL) {
                        // Once connected on the SW path, the params are refreshed from the live
                        // member list so a reopened CallActivity sees members added since launch.
                        // For example, Me plus two others is 3 members, which gives sessionType
                        // "2" and multiUser true.
                        if (status == 3) {
                            if (memberList != null && VideoCallUtil.getInstance().isVideoCallTypeSW()) {
                                mLaunchParams.memberList = memberList;
                                mLaunchParams.sessionType = memberList.size() > 2 ? "2" : "1";
                                mLaunchParams.multiUser = memberList.size() > 2 ? true : false;
                            }
                        }
                        startCallActivity(mLaunchParams, mActionType);
                    } else {
                        boolean foreground = AppActivityManager.getInstance().isForeground();

                        showTopReceiveDialog();
                    }
                    // The float window is hidden on both branches, because either CallActivity or
                    // the dialog now covers the call.
                    hideFloatWindow();

                }
            } else if (CallService.ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
                User user = intent.getParcelableExtra(CallService.EXTRA_PUSH_FROM_USER);
                String content = intent.getStringExtra(CallService.EXTRA_PUSH_CONTENT);
                processPassThroughMessage(user, content);
            }
        }
    };
    /**
     * Registered in onCreate and unregistered in onDestroy; its single callback does nothing.
     */
    private NoticeHandler noticeHandler = new NoticeHandler() {
        @Override
        public void onUserTransportReceived(User user, String s) {

        }
    };

    public CallService() {
        sInstance = this;
    }

    public static CallService getInstance() {
        return sInstance;
    }

    /** The chat the call was started in or invited to. */
    public ChatTarget getChatTarget() {
        return chatTarget;
    }

    /**
     * Registers the AppLifecycleTracker singleton on the Application so it receives activity
     * lifecycle callbacks.
     */
    public static void init(Context context) {
        ((Application) (context.getApplicationContext()))
                .registerActivityLifecycleCallbacks(AppLifecycleTracker.getInstance());
    }


    /**
     * Entry point for starting a call. Without the SW type or a jitsiAddr it only shows a toast.
     * In fold-split mode, missing permissions are requested directly; the call is then reported,
     * refused and abandoned. Otherwise PermissionUtils asks for the permission groups, and on
     * grant within TIME_OUT RxPermissions requests the runtime permissions before the foreground
     * service starts.
     */
    public static void launch(Context context, LaunchParams params, int actionType) {
        shouldClose = false;
        if (VideoCallUtil.getInstance().isVideoCallTypeSW() || !StringUtil.isEmpty(VideoCallUtil.jitsiAddr)) {
            List<User> list = params.memberList;
            ChatLogger.log("launch member list: " + ChatLogger.getMemberListDisplay(list));
            PermissionUtils xPermissions = null;
            // Video (callType 2) needs the camera and microphone groups; any other type needs only
            // the microphone.
            if (params.callType == 2) {
                xPermissions = PermissionUtils.permission("android.permission-group.CAMERA", "android.permission-group.MICROPHONE");
            } else {
                xPermissions = PermissionUtils.permission("android.permission-group.MICROPHONE");

            }

            // Start of the TIME_OUT window. If the user grants permissions 75 s later, the elapsed
            // time is not below 60,000 ms and no service is started.
            long current = System.currentTimeMillis();
            // RxPermissions and requestPermissions need the current activity, which must be a
            // FragmentActivity for this cast to succeed.
            activity = (FragmentActivity) AppActivityManager.getInstance().getCurrentActivity();
            try {
                if (SplitConfigHelper.getDefault().isFoldSplit()) {
                    if (params.callType == 2) {
                        if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

                            AppToast.toastLong(context, LanguageUtil.getText(context, "317389", activity.getString(R.string.videomeet_per_desc)));

                            // Set before sendReport because sendReport reads the static channelId,
                            // not the params.
                            channelId = params.channelId;
                            sendReport(3, params.memberList, 3, params.sessionType, params.callType);

                            activity.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, "android.permission-group.MICROPHONE"},
                                    11102);
                            // sessionType "1" means one-to-one; anything else is treated as
                            // multi-user for the refuse report type.
                            if ("1".equals(params.sessionType)) {
                                params.multiUser = false;
                            } else {
                                params.multiUser = true;
                            }
                            sendRefuseMsg(params.multiUser, params.channelId, params.memberList, params.sessionType,
                                    params.callType);

                            return;
                        }
                    } else {
                        if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

                            AppToast.toastLong(context, LanguageUtil.getText(context, "317389", activity.getString(R.string.videomeet_per_desc)));
                            channelId = params.channelId;
                            sendReport(3, params.memberList, 3, params.sessionType, params.callType);
                            activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, "android.permission-group.MICROPHONE"},
                                    11102);
                            if ("1".equals(params.sessionType)) {
                                params.multiUser = false;
                            } else {
                                params.multiUser = true;
                            }
                            sendRefuseMsg(params.multiUser, params.channelId, params.memberList, params.sessionType,
                                    params.callType);
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            xPermissions.callback(
                    new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            try {
                                AppLog.e("sw10", "onGranted::" + String.valueOf(activity));
                                if (((System.currentTimeMillis() - current) < TIME_OUT)) {
                                    Intent intent = new Intent(context, CallService.class);
                                    intent.putExtra(CallService.EXTRA_LAUNCH_PARAMS, params);
                                    intent.putExtra(CallService.EXTRA_LAUNCH_ACTION_TYPE, actionType);

                                    RxPermissions xPermissions = new RxPermissions(activity);
                                    if (params.callType == 2) {
                                        xPermissions.request(Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).subscribe(new BaseObserver<Boolean>() {
                                            @Override
                                            public void onSuccess(Boolean aBoolean) {
                                                try {
                                                    // A call cancelled while offline is not started. If
                                                    // offlineCancleChannelId is null, equals throws; the
                                                    // exception is caught and the service still starts.
                                                    if (Constants.offlineCancleChannelId.equals(params.channelId)) {
                                                        LogUtils.e("android_test","CallService offlineCancleChannelId:" + Constants.offlineCancleChannelId);
                                                        return;
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                // Starts the service as foreground from the captured
                                                // activity; onCreate then calls startForeground.
                                                activity.startForegroundService(intent);
                                            }

                                            @Override
                                            public void onFail(Throwable e) {
                                                // Permission refused: the call is reported and a
                                                // toast shown, and the service never starts.
                                                channelId = params.channelId;
                                                sendReport(3, params.memberList, 3, params.sessionType, params.callType);
                                                Toast.makeText(context, "您拒绝了权限，将无法使用音视频功能", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    } else {
                                        xPermissions.request(Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.RECORD_AUDIO).subscribe(new BaseObserver<Boolean>() {
                                            @Override
                                            public void onSuccess(Boolean aBoolean) {
                                                AppLog.e("sw101", "xPermissions.request::" + String.valueOf(context));
                                                try {
                                                    if (Constants.offlineCancleChannelId.equals(params.channelId)) {
                                                        LogUtils.e("android_test","CallService offlineCancleChannelId:" + Constants.offlineCancleChannelId);
                                                        return;
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                ContextCompat.startForegroundService(context, intent);
                                            }

                                            @Override
                                            public void onFail(Throwable e) {
                                                AppLog.e("sw101", "xPermissions.request22::");

                                                channelId = params.channelId;
                                                sendReport(3, params.memberList, 3, params.sessionType, params.callType);
                                                Toast.makeText(context, "您拒绝了权限，将无法使用音视频功能", Toast.LENGTH_SHORT).show();
                                            }
                                        });

                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onDenied() {
                            FragmentActivity activity = (FragmentActivity) AppActivityManager.getInstance().getCurrentActivity();
                            requestAlertWindowPermission(activity, params, current);
                            AppLog.e("sw10", "onDenied::");
                            AppToast.toastLong(context, LanguageUtil.getText(context, "317389", activity.getString(R.string.videomeet_per_desc)));
                            channelId = params.channelId;
                            if ("1".equals(params.sessionType)) {
                                params.multiUser = false;
                            } else {
                                params.multiUser = true;
                            }
                        }
                    }).request();
        } else {
            AppToast.toastLong(LanguageUtil.getTextFromId("279892", "请联系管理员在后台开启音视频会议功能"));
        }
    }


    /**
     * Non-cancelable dialog that sends the user to this app's settings page. Both buttons send a
     * refuse for incoming calls still within TIME_OUT, and any failure while sending is rethrown
     * as RuntimeException.
     */
    public static void requestAlertWindowPermission(Activity context, LaunchParams params, long current) {
        new AlertDialog.Builder(context)
                .setTitle("申请权限")
                .setMessage("授予麦克风和相机权限以使用音视频功能")
                .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // params.starter must be non-null. When Me started the call there is
                        // nobody to refuse, so only the settings page opens.
                        if (!params.starter.equals(MeetingHelper.Me) && ((System.currentTimeMillis() - current) < TIME_OUT)) {
                            try {
                                sendRefuseMsg(params.multiUser, params.channelId, params.memberList, params.sessionType,
                                        params.callType);
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        }

                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (params.starter.equals(MeetingHelper.Me)) {
                            return;
                        }
                        if (((System.currentTimeMillis() - current) < TIME_OUT)) {
                            try {
                                sendRefuseMsg(params.multiUser, params.channelId, params.memberList, params.sessionType,
                                        params.callType);
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        }
                        // The toast is posted to the activity's UI thread.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "未授予权限:将导致无法使用音视频功能", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "未授予权限:将导致无法使用音视频功能", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                })
                .show();
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, CallService.class));
    }

    /**
     * SW path only. A cached uid goes straight to onUserJoined(User). Otherwise the engine is
     * asked for the account: if it resolves, the mapping is cached and the join handled now; if
     * not, the join is queued and onUserInfoUpdated handles it later.
     */
    public void onUserJoined(int uid) {
        if (VideoCallUtil.getInstance().isVideoCallTypeSW()) {
            User user = AgoraApi.getCachedUser(uid);
            if (user == null) {
                // not cached yet, ask the engine for the user account
                UserInfo userInfo = new UserInfo();
                if (VideoCallUtil.getInstance().isVideoCallTypeSW()) {
                    mRtcEngine.getUserInfoByUid(uid, userInfo);
                }

                // A zero uid or empty account in the filled UserInfo means the engine cannot map
                // this uid yet.
                if (userInfo.uid != 0 && !TextUtils.isEmpty(userInfo.userAccount)) {
                    ChatLogger.log("user joined, got cached user uid map!");
                    user = AgoraApi.getUserByAccount(userInfo.userAccount);
                    // update uid -> map
                    AgoraApi.cacheUserWithUid(uid, user);

                    onUserJoined(user);
                } else {
                    ChatLogger.loge("user joined, cannot find user by uid!");

                    // handled later in onUserInfoUpdated
                    actionList.add(new UserAction(uid, "ACTION_JOIN_IN"));
                }
            } else {
                onUserJoined(user);
            }
        }
    }

    /**
     * Non-SW counterpart of a remote join, triggered by message type 2. A starter still waiting
     * (status 1) becomes connected and hands the call to VideoCallUtil through joinVideoCall.
     */
    public void onUserJoinedInJitsi(User user) {
        setMemberStatus(user, 2);
        if (isStarter && status == 1) {
            status = 3;
            notifyStatus();
            onConnected();
            joinVideoCall();
        }
    }

    /**
     * Hands the call over to VideoCallUtil. It marks the call connected, hides the float window,
     * and sets the record type used for a normal hang-up. It passes the current camera and mute
     * state and a one-to-one flag (!multiUser), reports Me with role 2, and closes CallActivity.
     */
    public void joinVideoCall() {
        status = 3;
        notifyStatus();
        onConnected();
        hideFloatWindow();
        avCallMsgType = 103871;
        VideoCallUtil.getInstance().joinVideoCall(channelId, mCallType + "", MeetingHelper.isCameraClose, MeetingHelper.isMute, !multiUser);
        ArrayList<User> userList = new ArrayList<>();
        userList.add(MeetingHelper.Me);
        CallService.sendReport(1, userList, 2, sessionType, mCallType);
        // 关闭CallActivity

        CallActivity.getInstance().finish();
    }

    /**
     * Returns the binder created in onCreate, so every client shares the same handler and the last
     * setVideoChatListener call wins.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mVideoChatHandler;
    }

    /**
     * Prefers ActivityUtils' top activity and falls back to the activity captured in launch. The
     * fragment is kept in the static dialog so other paths can dismiss it; failures such as a
     * non-FragmentActivity top are only printed.
     */
    public void showTopReceiveDialog() {
        try {
            FragmentActivity activity2 =(FragmentActivity) ActivityUtils.getTopActivity();
            if (activity2 == null) {
                activity2 = activity;
            }
            dialog = CustomDialogFragment.newInstance(mLaunchParams);
            dialog.show(activity2.getSupportFragmentManager(), "dialog");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * If a cancel (type 31) for this channel was stored while offline, it is replayed as a push
     * broadcast, which the receiver turns into onStarterCancel. The stored content is then
     * cleared, a toast shown, and CallActivity is not opened.
     */
    public void startCallActivity(LaunchParams mLaunchParams, int mActionType) {
        try {
            if (mLaunchParams != null && (!TextUtils.isEmpty(mLaunchParams.channelId))) {
                if (!TextUtils.isEmpty(Constants.offlineCancleChannelIdContent)) {
                    CallData callData = GsonUtil.getObject(Constants.offlineCancleChannelIdContent, CallData.class);
                    if (callData != null) {
                        // the call was already cancelled while offline
                        if (callData.channelId.equals(mLaunchParams.channelId) && String.valueOf(31).equals(callData.msgType)) {
                            Activity topActivity = AppLifecycleTracker.getTopActivity();
                            CallService.processPushMessage(topActivity, callData.starter, Constants.offlineCancleChannelIdContent);
                            Constants.offlineCancleChannelIdContent = "";
                            AppToast.toastShort(LanguageUtil.getText(topActivity, "345140", "通话已关闭"));
                            return;
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent1 = createActivityIntent(mLaunchParams, mActionType);
        Activity topActivity = AppLifecycleTracker.getTopActivity();
        if (topActivity == null) {
            // Starting an activity from the service context rather than an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent1);
        } else {
            topActivity.startActivity(intent1);
        }
    }

    /**
     * Promotes the service to foreground right away, because launch starts it with
     * startForegroundService, which requires startForeground soon after. It also creates the
     * binder, so onBind can return it.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        mContext = this;
        mHandler = new Handler();

        // 震动
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        WeaverIMClient.registerNoticeHandler(noticeHandler);
        mVideoChatHandler = new VideoChatHandlerImpl();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        miniWindowContent = getString(R.string.waiting_for_answer_simple);
        // Must exist before the engine is created in onStartCommand, because onUserJoined may
        // queue actions and onUserInfoUpdated iterates the list.
        actionList = new ArrayList<>();
        ChatLogger.log("CallService#onCreate: " + DateTimeUtils.getSimpleTimeDisplay(System.currentTimeMillis()));

        // foreground notification
        initForegroundNotification();
        mAudioModeManger = new AudioModeManger();

    }

    private void initForegroundNotification() {
        String string = createNotificationChannel();

        notificationBuilder = new NotificationCompat.Builder(this, string)
                .setSmallIcon(R.mipmap.weapp_ic_launcher)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setContentText(LanguageUtil.getTextFromId("152862", "音视频通话"))
                .setOnlyAlertOnce(true);

        Notification notification = notificationBuilder.build();
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Created in onCreate and unregistered in onDestroy.
     */
    private AudioModeManger mAudioModeManger;

    /**
     * Creates the channel once per service instance, with vibration off, since ringing comes from
     * LoopMediaPlayer. NotificationManager.createNotificationChannel leaves an existing channel's
     * settings in place.
     */
    private String createNotificationChannel() {
        if (mNotificationChannel == null) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            mNotificationChannel = new NotificationChannel(CHANNEL_ID, "eteams video chat service", importance);
            mNotificationChannel.enableVibration(false);
            NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (service != null) {
                service.createNotificationChannel(mNotificationChannel);
            }
        }

        return CHANNEL_ID;
    }

    /**
     * Reads the launch params, sets up the engine and member states and registers the receiver.
     */
    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent yields START_NOT_STICKY, and so does every other return, so the system
        // does not recreate the service with a null intent after a kill.
        if (intent == null) {
            ChatLogger.loge("intent null ?");
            return START_NOT_STICKY;
        }
        LaunchParams params = intent.getParcelableExtra(EXTRA_LAUNCH_PARAMS);
        //防止service 重复启动
        if (mLaunchParams != null) {
            return START_NOT_STICKY;
        }
        mActionType = intent.getIntExtra(EXTRA_LAUNCH_ACTION_TYPE, 0);
        mLaunchParams = params;
        mCallType = mLaunchParams.callType;
        channelId = mLaunchParams.channelId;
        chatTarget = mLaunchParams.chatTarget;
        memberList = mLaunchParams.memberList;
        whetherPrivate = mLaunchParams.whetherPrivate;
        iplist = (ArrayList<String>) mLaunchParams.ipList;
        mode = mLaunchParams.mode;
        verifyDomainName = mLaunchParams.verifyDomainName;
        appId = mLaunchParams.appId;
        token = mLaunchParams.token;
        sessionType = mLaunchParams.sessionType;
        // Both the params and the field are overwritten, so the params passed on to CallActivity
        // agree with sessionType.
        if ("1".equals(mLaunchParams.sessionType)) {
            mLaunchParams.multiUser = false;
            multiUser = false;
        } else {
            mLaunchParams.multiUser = true;
            multiUser = true;
        }
        memberListExcludeMe = new ArrayList<>();
        starter = mLaunchParams.starter;
        MeetingHelper.Host = mLaunchParams.host;
        // The inviter starts at status 1; everyone else rings at status 2.
        if (MeetingHelper.Me.equals(mLaunchParams.inviter)) {
            //自己是邀请者
            isStarter = true;
            status = 1;
        } else {
            status = 2;
        }

        // Every member starts at 1, Me is raised to 2 when starting, and all others go into
        // memberListExcludeMe. Example: starter with [Me, A, B] gives Me=2, A=1, B=1 and excluded
        // list [A, B].
        for (int i = 0; i < memberList.size(); i++) {

            User member = memberList.get(i);
            setMemberStatus(member, 1);
            if (MeetingHelper.isOperationMe(member)) {
                if (isStarter) {
                    setMemberStatus(member, 2);
                }
            } else {
                memberListExcludeMe.add(member);
            }
        }
        miniWindowContent = getString(R.string.waiting_for_answer_simple);

        // The engine is set up before the receiver is registered. restoreCallingPanel must come
        // after registerReceiver, because its broadcast is what opens CallActivity or the receive
        // dialog.
        initEngineAndJoinChannel();
        IntentFilter filter = new IntentFilter(ACTION_PUSH_MESSAGE);
        filter.addAction(ACTION_RESTORE_CALLING_PANEL);
        // Not exported, so only broadcasts sent from this app reach the restore and push handlers.
        registerReceiver(mReceiver, filter, RECEIVER_NOT_EXPORTED);

        restoreCallingPanel(this);
        Intent notificationIntent = new Intent(ACTION_RESTORE_CALLING_PANEL);
        mNotificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        started = true;
        // Registered here and cleared in stopAndDestroy by passing null.
        AppLifecycleTracker.registerOnTopActivityChangedListener(this);
        return START_NOT_STICKY;
    }


    /**
     * The same extras the service was launched with, so CallActivity decodes them the same way.
     */
    public Intent createActivityIntent(LaunchParams launchParams, int actionType) {

        Intent intent = new Intent(this, CallActivity.class);
        intent.putExtra(EXTRA_LAUNCH_PARAMS, launchParams);
        intent.putExtra(EXTRA_LAUNCH_ACTION_TYPE, actionType);
        return intent;
    }


    /**
     * For one remote peer the title is that user's name, and multiUser is forced to false.
     * Otherwise details for all members are fetched, and up to four names are joined with the
     * separator plus a suffix. Six users, for example, give four names and the suffix; two users
     * still get the suffix.
     */
    private void refreshNotification() {
        final List<User> list = new ArrayList<>();
        if (memberListExcludeMe.size() == 1) {
            multiUser = false;
            list.add(memberListExcludeMe.get(0));
        } else {
            list.addAll(memberList);
        }

        WeaverIMClient.getInstance().getUserInfo(list, new ResultCallback<List<UserDetail>>() {
            @Override
            public void onSuccess(List<UserDetail> users) {
                StringBuilder sb = new StringBuilder();
                int count = 0;
                if (1 < users.size()) {
                    for (UserDetail user : users) {
                        sb.append(user.getName()).append("、");
                        count++;
                        // The break comes after the fourth name, because count is tested after it
                        // is incremented.
                        if (3 < count) {
                            break;
                        }
                    }
                    // Drops the separator left after the last appended name.
                    if ('、' == sb.charAt(sb.length() - 1)) {
                        sb.deleteCharAt(sb.length() - 1);
                    }

                    sb.append(getString(R.string.and_more_people));
                } else if (!users.isEmpty()) {
                    UserDetail user = users.get(0);
                    if (user != null) {
                        sb.append(user.getName());
                    }
                }
                notificationBuilder.setContentText(getString(mCallType == 1 ? R.string.request_audio_chatting : R.string.request_video_chatting))
                        .setContentTitle(sb.toString());
                notificationBuilder.setCategory(NotificationCompat.CATEGORY_CALL);
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (manager != null) {
                    manager.notify(NOTIFICATION_ID, notificationBuilder.build());
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {

                ChatLogger.loge("code: " + errorMsg.getErrorCode() + ", msg: " + errorMsg.getErrorMsg());
            }
        });
    }

    /**
     * Forwards an IM pass-through message to a running service's receiver; if no service has
     * registered it, the broadcast reaches nobody.
     */
    public static void processPushMessage(Context context, User fromUser, String content) {
        Intent intent = new Intent(ACTION_PUSH_MESSAGE);
        intent.putExtra(EXTRA_PUSH_FROM_USER, fromUser);
        intent.putExtra(EXTRA_PUSH_CONTENT, content);
        context.sendBroadcast(intent);
    }

    /**
     * Dispatches a pass-through message on its msgType string. Messages are ignored until
     * onStartCommand finishes, and any exception from parsing or handling is caught and printed.
     */
    private void processPassThroughMessage(User fromUser, String content) {
        try {
            AppLog.e("sw101", "processPassThroughMessage++" + content + "\n");
            CallData callData = GsonUtil.getObject(content, CallData.class);
            if (!started) {
                ChatLogger.loge("service haven't started!");
                return;
            }

            // Type 1 arriving while this service runs is answered with a busy reply to the
            // sender's channel and member list.
            if (String.valueOf(1).equals(callData.msgType)) {
                sendBusyMsg(callData.channelId, callData.memberList);
            } else if (String.valueOf(2).equals(callData.msgType)) {
                AppLog.e("sw101", "TYPE_ACCEPT_INVITATION11");
                // A type 2 message sent by Me comes from another of my clients, so this one
                // finishes through onOtherClientHandled.
                if (fromUser.equals(MeetingHelper.Me)) {
                    //自己多端处理的
                    AppLog.e("sw101", "TYPE_ACCEPT_INVITATION11");
                    onOtherClientHandled();
                } else {
                    // On the SW path remote joins come from engine callbacks, so only the other
                    // path uses this message.
                    if (!VideoCallUtil.getInstance().isVideoCallTypeSW()) {
                        onUserJoinedInJitsi(fromUser);
                    }
                }

            } else if (String.valueOf(31).equals(callData.msgType)) {
                AppLog.e("sw101", "processPassThroughMessage+111+");
                if (dialog != null) {
                    dialog.dismiss();
                }
                AppLog.e("sw101", "processPassThroughMessage+111+" + dialog);

                // Type 31 closes any receive dialog and ends the call through onStarterCancel.
                onStarterCancel();
            } else if (String.valueOf(32).equals(callData.msgType)) {
                AppLog.e("sw101", "processPassThroughMessage+222+" + fromUser + MeetingHelper.Me);
                if (fromUser.equals(MeetingHelper.Me)) {
                    onOtherClientHandled();
                } else {
                    onUserRefuse(fromUser);
                }
            } else if (callData.msgType.equals(String.valueOf(4))) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // update status
                if (VideoCallUtil.getInstance().isVideoCallTypeSW()) {
                    onUserLeft(fromUser);
                }
                AppLog.e("sw10", "CallTransportMsgType.TYPE_HANG_OUT");
            } else if (String.valueOf(5).equals(callData.msgType)) {
                if (fromUser.equals(MeetingHelper.Me)) {
                    //自己多端处理的
                    onOtherClientHandled();
                } else {
                    // The UI is told before the engine switches to audio.
                    if (mVideoChatListener != null) {
                        mVideoChatListener.onSwitchAudioCall();
                    }
                    switchAudioCall();
                }
            } else if (String.valueOf(6).equals(callData.msgType)) {
                AppLog.e("sw101", "CallTransportMsgType.TYPE_BUSY");
                if (dialog != null) {
                    dialog.dismiss();
                }
                onUserBusy(fromUser);
            } else if (String.valueOf(41).equals(callData.msgType)) {
                // Type 41 mutes only the member it names, while 44 and 45 mute or unmute everyone;
                // all three only inform the UI through onMuteMe.
                if (MeetingHelper.isOperationMe(callData.operatedUser)) {
                    AppLog.e("sw10", "收到主持人静音消息");
                    onMuteMe(true);
                }
            } else if (String.valueOf(44).equals(callData.msgType)) {
                AppLog.e("sw10", "收到主持人全部静音消息");
                onMuteMe(true);
            } else if (String.valueOf(45).equals(callData.msgType)) {
                AppLog.e("sw10", "收到主持人取消全部静音消息");
                onMuteMe(false);
            } else if (String.valueOf(46).equals(callData.msgType)) {
                AppLog.e("sw10", "收到主持人全关摄像头");
                onCloseCamrea(true);
            } else if (String.valueOf(47).equals(callData.msgType)) {
                AppLog.e("sw10", "收到主持人取消全关摄像头");
                onCloseCamrea(false);
            } else if (String.valueOf(48).equals(callData.msgType)) {
                receiveFocusMsg(callData.operatedUser);
                AppLog.e("sw10", "收到主持人关注他");
            } else if (String.valueOf(42).equals(callData.msgType)) {
                AppLog.e("sw10", "收到主持人换主持人");
                receiveTransferHostMsg(callData.operatedUser);
            } else if (String.valueOf(43).equals(callData.msgType)) {
                // Type 43 makes this device leave only when the removed member is Me.
                if (MeetingHelper.isOperationMe(callData.operatedUser)) {
                    leaveAndSendMsgInMeeting();
                }
                AppLog.e("sw10", "收到主持人移除");
            } else if (String.valueOf(49).equals(callData.msgType)) {
                // Type 49 leaves only on the SW path; leaveAndSendMsgInMeeting itself also
                // requires status 3 there.
                if (VideoCallUtil.getInstance().isVideoCallTypeSW()) {
                    leaveAndSendMsgInMeeting();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Engine setup happens only on the SW path. The starter joins at once with the launch token
     * and sends invitations; an invitee waits until acceptInvitation. Config exceptions are
     * printed, and the rest of the setup still runs.
     */
    private void initEngineAndJoinChannel() {
        if (VideoCallUtil.getInstance().isVideoCallTypeSW()) {
            initializeEngine();
            try {
                if (mCallType == 2) {
                    setupVideoConfig();
                } else {
                    setupAudioConfig();
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.e("sw10", "sw视频初始化异常");

            }
        }

        if (isStarter) {
            if (VideoCallUtil.getInstance().isVideoCallTypeSW()) {
                joinChannel(channelId, token, iplist, mode, whetherPrivate, verifyDomainName);
            }
            afterJoinChannel();
            sendInviteMsg(true, memberListExcludeMe, MeetingHelper.Me);
        }
        if (status == 1) {
            // The starter's pending invitees time out after TIME_OUT; InvitationTimeOut copies the
            // list, so later changes do not affect it.
            mHandler.postDelayed(new InvitationTimeOut(memberListExcludeMe), TIME_OUT);
        }
        if (status == 2) {
            // 被邀请 超时后仍未接听则结束
            acceptTimeOut = new AcceptTimeOut();
            mHandler.postDelayed(acceptTimeOut, TIME_OUT);
        }
        // Runs for both starter and invitee, unless the params ask for auto handling; onConnected
        // or onFinishChat stops it.
        startVibrateAndRing();

        notifyStatus();

    }


    /**
     * On the SW path the float window replaces the call UI when the app goes to the background,
     * except on devices PushUtils reports as supporting VoIP.
     */
    @Override
    public void onAppMoveToBack() {
        if (VideoCallUtil.getInstance().isVideoCallTypeSW()) {
            if (PushUtils.isSupportVoipHonorOrHwDevice()) {
                return;
            }
            showFloatWindow();
        }

    }

    @Override
    public void onAppReturnFromBack() {
    }

    /**
     * Returning to CallActivity hides the window. Any other top activity shows it only when no
     * CallActivity remains in the tracker's stack.
     */
    @Override
    public void onTopActivityChanged(Activity topActivity) {
        if (VideoCallUtil.getInstance().isVideoCallTypeSW()) {
            if (topActivity instanceof CallActivity) {
                hideFloatWindow();
            } else if (chatActivityDead()) {
                if (PushUtils.isSupportVoipHonorOrHwDevice()) {
                    return;
                }
                showFloatWindow();
            }
        }

    }

    private boolean chatActivityDead() {
        // An empty activity list also counts as dead, so the window shows when nothing is tracked.
        List<Activity> activityList = AppLifecycleTracker.getActivityList();
        for (Activity activity : activityList) {
            if (activity instanceof CallActivity) {
                return false;
            }
        }
        return true;
    }

    /////////////////////////////////////// common ///////////////////////////////////////

    public int getStatus() {
        return status;
    }

    /**
     * Pushes the current status to the bound UI; exceptions from the listener are only printed.
     */
    private void notifyStatus() {
        if (mVideoChatListener != null) {
            try {
                mVideoChatListener.refreshStatusUI(status);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /////////////////////////////////////// start engine ///////////////////////////////////////

    private void initializeEngine() {
        // Requires appId; with a null appId mRtcEngine is not created here. Engine logs go to a
        // per-session file named with the yyyy-MM-dd-HH-mm-ss pattern, written only when external
        // storage is mounted. Exceptions are logged, and the engine may then stay unset.
        ChatLogger.log("initialize engine...");
        try {

            if (appId != null) {
                mRtcEngine = RtcEngine.create(getBaseContext(), appId, mRtcEventHandler);
                ChatLogger.log("RtcEngine init with appId: " + appId);
                mRtcEngine.setChannelProfile(0);
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String logPath = AppFileUtils.getExceptionDir() + File.separator + "videoLog" + File.separator;
                    File f = new File(logPath);
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                    Date curDate = new Date(System.currentTimeMillis());          //获取当前时间
                    String str = formatter.format(curDate) + ".log";
                    mRtcEngine.setLogFilter(15);
                    mRtcEngine.setLogFile(logPath + str);
                }
            }
        } catch (Exception e) {
            AppLog.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Audio calls start on the earpiece; handsfree can turn the speakerphone on later.
     */
    private void setupAudioConfig() {
        mRtcEngine.enableAudio();
        mRtcEngine.setDefaultAudioRoutetoSpeakerphone(false);
        mRtcEngine.setEnableSpeakerphone(false);
    }

    /**
     * Volume reports every 200 ms drive onAudioVolumeIndication, which is enabled only for video
     * calls, so audio calls get no speaker levels. Video is 640x360 at 15 fps, fixed portrait,
     * with the speaker on by default.
     */
    private void setupVideoConfig() {
        ChatLogger.log("setup Video Config...");
        mRtcEngine.enableVideo();

        mRtcEngine.enableAudioVolumeIndication(200, 3, false);
        mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_640x360, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, 0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT));
        mRtcEngine.setDefaultAudioRoutetoSpeakerphone(true);
        mRtcEngine.setEnableSpeakerphone(true);
    }


    /**
     * Applies beauty options only to SW video calls; it runs after the starter's join call and
     * after the invitee's join succeeds.
     */
    private void afterJoinChannel() {
        if (VideoCallUtil.getInstance().isVideoCallTypeSW()) {
            if (mCallType == 2) {
                // 初始美颜效果
                mRtcEngine.setBeautyEffectOptions(true,
                        new BeautyOptions(
                                1,
                                0.6F,
                                0.5F,
                                0.1F,
                                0.3F
                        )
                );

            }
        }

    }

    /**
     * Both the field and the params change, so a reopened CallActivity and later notifications see
     * an audio call. Requires a created engine.
     */
    private void switchAudioCall() {
        mCallType = 1;
        mLaunchParams.callType = 1;
        mRtcEngine.disableVideo();
        mRtcEngine.enableAudio();
    }

    /////////////////////////////////////// float window  //////
    private IFloatWindow floatWindow;

    /**
     * Does nothing while finishing or without overlay permission. The window is created once, with
     * this service as click and permission listener, and its text is refreshed each time it is
     * shown.
     */
    private void showFloatWindow() {
        ChatLogger.log("showFloatWindow, is finishing: " + isFinishing());
        if (!isFinishing() && Settings.canDrawOverlays(this)) {
            if (floatWindow == null) {
                floatWindow = CallMiniWindow.show(this, this, this);
            }

            if (!floatWindow.isShowing()) {
                floatWindow.show();
            }

            updateFlowWindowText();
        }
    }

    private void hideFloatWindow() {
        if (floatWindow != null && floatWindow.isShowing()) {
            floatWindow.hide();
        }
    }

    /**
     * Sends the restore broadcast; mReceiver handles it only while the service is registered.
     */
    public static void restoreCallingPanel(Context context) {
        Intent intent = new Intent(ACTION_RESTORE_CALLING_PANEL);
        context.sendBroadcast(intent);
    }

    /**
     * The window layout must contain R.id.text.
     */
    private void updateFlowWindowText() {
        if (floatWindow != null) {
            TextView text = floatWindow.getView().findViewById(R.id.text);
            text.setText(miniWindowContent);
        }
    }

    /**
     * Joins the channel with the user account; a private deployment uses the local access point.
     *
     * @param channel
     * @param token
     */
    public void joinChannel(String channel, String token, ArrayList<String> iplist, int mode, String whetherPrivate, String verifyDomainName) {
        // Joins with the account AgoraApi derives for Me rather than a numeric uid; the engine
        // assigns the uid, which onJoinChannelSuccess then caches. Return codes are only logged.
        String userAccount = AgoraApi.getUserAccount(MeetingHelper.Me);

        if ("1".equals(whetherPrivate)) {
            LocalAccessPointConfiguration localAccessPointConfiguration =
                    new LocalAccessPointConfiguration();
            localAccessPointConfiguration.ipList = iplist;
            localAccessPointConfiguration.mode = mode;
            localAccessPointConfiguration.verifyDomainName = verifyDomainName;
            // 连接私有云
            mRtcEngine.setLocalAccessPoint(localAccessPointConfiguration);
            int ret = mRtcEngine.joinChannelWithUserAccount("", channel, userAccount);
            AppLog.e("sw10", "私有joinchannel：" + ret + "--mode:" + mode + "\nverifydom:" + verifyDomainName + "iplist:" + iplist + "\nchannelid:" + channel);
            AppLog.e("sw10", "userAccount:" + userAccount);
            AppLog.e("sw10", "私有joinchannel：" + ret + "--mode:" + mode + "\nverifydom:" + verifyDomainName + "iplist:" + iplist + "\nchannelid:" + channel);
        } else {
            AppLog.e("sw10", "userAccount:" + userAccount);
            int ret = mRtcEngine.joinChannelWithUserAccount(token, channel, userAccount);
            AppLog.e("sw10", "公有joinchannel：" + ret + "\nchannelid:" + channel);
        }
    }



    ////////////////////////////////// 接收来电话的token joinChannel
    public void joinChannelByGetToken(final String channelId) {
        // Invitee accept path. It first applies the same offline-cancel check as
        // startCallActivity. On SW it asks the server for a channel key and access point settings
        // while reporting Me with role 2, then joins. On failure it shows a toast and finishes.
        // Otherwise acceptPeerInvite takes over.
        try {
            if (!TextUtils.isEmpty(channelId)) {
                if (!TextUtils.isEmpty(Constants.offlineCancleChannelIdContent)) {
                    CallData callData = GsonUtil.getObject(Constants.offlineCancleChannelIdContent, CallData.class);
                    if (callData != null) {
                        if (callData.channelId.equals(channelId) && String.valueOf(31).equals(callData.msgType)) {
                            Activity topActivity = AppLifecycleTracker.getTopActivity();
                            CallService.processPushMessage(topActivity, callData.starter, Constants.offlineCancleChannelIdContent);
                            Constants.offlineCancleChannelIdContent = "";
                            AppToast.toastShort(LanguageUtil.getText(topActivity, "345140", "通话已关闭"));
                            return;
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (VideoCallUtil.getInstance().isVideoCallTypeSW()) {
            String userAccount = AgoraApi.getUserAccount(MeetingHelper.Me);
            List<String> userId = new ArrayList<>();
            List<MemberDetail> userInfoList = new ArrayList<>();
            userInfoList.add(new MemberDetail(MeetingHelper.Me.getUid(), 2, MeetingHelper.Me.getCid()));
            for (User user : memberList) {
                userId.add(user.getUid());
            }
            WeaverIMClient.getInstance().getAppkeyAndReport(mLaunchParams.starter, channelId, Integer.parseInt(mLaunchParams.sessionType), mCallType, 1, mCallType, userInfoList, new ResultCallback<AvCallKey2>() {
                @Override
                public void onSuccess(AvCallKey2 object) {
                    String channelKey = object.getChannelKey();
                    // The server's answer replaces the launch values, so joinChannel uses the new
                    // private-network settings.
                    iplist = (ArrayList<String>) object.getIpList();
                    mode = object.getMode();
                    verifyDomainName = object.getVerifyDomainName();
                    whetherPrivate = object.getWhetherPrivate();
                    AppLog.e("sw10", "getAppkeyAndReport:333" + iplist);

                    if (TextUtils.isEmpty(channelKey)) {
                        AppToast.toastShort(LanguageUtil.getTextFromId("208902", "getChannelKey为空"));
                    } else {
                        joinChannel(channelId, channelKey, iplist, mode, whetherPrivate, verifyDomainName);
                    }
                }

                @Override
                public void onError(ErrorMsg errorMsg) {
                    AppToast.toastShort(errorMsg.getErrorMsg());
                    onFinishChat();
                }
            });
        } else {
            acceptPeerInvite(0);
        }
        // Later restore broadcasts open CallActivity rather than the receive dialog again.
        mActionType = ACTION_TYPE_CALLING_NORMAL;

    }

    /**
     * Marks the user joined, and a starter still waiting becomes connected on the first remote
     * join. When CallActivity is not the current activity on SW, a late joiner missing from the
     * lists is added. A null current activity throws inside the try and skips that step.
     */
    private void onUserJoined(User user) {
        Log.e("sw101", "private void onUserJoined::" + user.toString() + "\n" + memberList.toString() + "\n" + memberListExcludeMe.toString());
        setMemberStatus(user, 2);

        if (isStarter && status == 1) {
            status = 3;
            notifyStatus();
            onConnected();
        }
        try {
            Activity topActivity = AppActivityManager.getInstance().getCurrentActivity();
            Log.e("android_test", "currentActivity : " + topActivity.toString());

            if (!(topActivity instanceof CallActivity)) {
                if (VideoCallUtil.getInstance().isVideoCallTypeSW()) {
                    if (!memberList.contains(user)) {
                        memberList.add(user);
                        memberListExcludeMe.add(user);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mVideoChatListener != null) {
                mVideoChatListener.onUserJoined(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The UI is always told, but only a close reaches the engine; an open request leaves the local
     * stream as it is.
     */
    public void onCloseCamrea(boolean isCLose) {
        if (mVideoChatListener != null) {
            try {
                mVideoChatListener.onCloseCamrea(isCLose);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        if (isCLose) {
            closeCameraRtcEngine(isCLose);
        }
    }

    /**
     * Stores the flag in the params so a reopened UI shows the right camera state, and mutes the
     * local video stream on SW.
     */
    public void closeCameraRtcEngine(boolean isCLose) {
        mLaunchParams.isCameraCLose = isCLose;
        if (VideoCallUtil.getInstance().isVideoCallTypeSW()) {
            mRtcEngine.muteLocalVideoStream(isCLose);
            AppLog.e("sw10", "closeCamera---" + isCLose);
        }
    }

    /**
     * Only informs the UI; the engine is muted when the UI calls mute on the binder.
     */
    public void onMuteMe(boolean isMute) {
        if (mVideoChatListener != null) {
            try {
                mVideoChatListener.onMuteMe(isMute);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Updates the shared host in MeetingHelper before telling the UI.
     */
    private void receiveTransferHostMsg(User user) {
        AppLog.e("sw10", "receiveTransferHostMsg::" + user);
        MeetingHelper.Host = user;
        MeetingHelper.isOperationMe(user);
        if (mVideoChatListener != null) {
            try {
                mVideoChatListener.onhost_transfer(user);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    public void receiveFocusMsg(User user) {
        if (mVideoChatListener != null) {
            try {
                mVideoChatListener.onhost_focusOther(user);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Kept in the params for a reopened UI; only the SW engine stream is muted.
     */
    public void muteRtcEngine(boolean isMute) {
        mLaunchParams.mute = isMute;
        if (VideoCallUtil.getInstance().isVideoCallTypeSW()) {
            mRtcEngine.muteLocalAudioStream(isMute);
        }
    }

    /**
     * Marks the member busy (6). For one-to-one calls it also sets the record and finish types,
     * then shares the removal logic with refuse, leave and timeout.
     */
    private void onUserBusy(User user) {
        AppLog.e("sw101", "onUserBusy::" + MeetingHelper.getUserName(user));
        setMemberStatus(user, 6);
        try {
            if (mVideoChatListener != null) {
                mVideoChatListener.onUserBusy(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!multiUser) {
            avCallMsgType = 103869;
            chatFinishType = 2;
        }
        onUserRefuseOrLeft(user);
    }

    /**
     * Marks the member as refused (4) and, for one-to-one calls, sets the refuse record and finish
     * types before removal.
     */
    private void onUserRefuse(User user) {
        AppLog.e("sw10", "onUserRefuse");
        setMemberStatus(user, 4);
        try {
            if (mVideoChatListener != null) {
                mVideoChatListener.onUserRefuse(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!multiUser) {
            avCallMsgType = 103876;
            chatFinishType = 3;
        }
        onUserRefuseOrLeft(user);
    }

    private void onUserLeft(User user) {
        AppLog.e("sw101", "onUserLeft::" + MeetingHelper.getUserName(user));

        // already left
        if (AgoraApi.getUserStatus(user) == 3) {
            return;
        }
        setMemberStatus(user, 3);
        // resets the remote video once the remote user left
        AgoraApi.setRemoteViewReady(user, false);
        try {
            if (mVideoChatListener != null) {
                mVideoChatListener.onUserLeft(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!multiUser) {
            avCallMsgType = 103871;
            chatFinishType = 1;
        }
        onUserRefuseOrLeft(user);
    }

    /**
     * Called by InvitationTimeOut for members still at status 1. It marks them 5, closes any
     * receive dialog and, for one-to-one calls, sets the timeout record type.
     */
    public void onUserTimeOut(User user) {
        AppLog.e("sw10", "onUserTimeOut:" + user.getUid());
        setMemberStatus(user, 5);
        try {
            if (mVideoChatListener != null) {
                mVideoChatListener.onUserTimeOut(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dialog != null) {
            dialog.dismiss();
        }

        if (!multiUser) {
            chatFinishType = 6;
            avCallMsgType = 103875;
        }
        onUserRefuseOrLeft(user);
    }

    /**
     * Drops the user from both lists. A multi-user call continues while checkMultiUserValid holds.
     * Otherwise, or for one-to-one calls left with fewer than 2 members, the call ends. Example:
     * [Me, A] and A refuses leaves [Me], size 1, so the call finishes.
     */
    private void onUserRefuseOrLeft(User user) {
        AppLog.e("sw10", "onUserRefuseOrLeft:" + user.getUid());
        if (memberList.contains(user)) {
            memberList.remove(user);
            memberListExcludeMe.remove(user);
        }

        if (multiUser) {
            if (checkMultiUserValid()) {
                chatFinishType = 0;
            } else {
                doWhenLastLeave();
            }
        } else {
            if (memberList.size() < 2) {
                // Statuses 1 and 3 mean this device joined the channel on SW, so it leaves first.
                // A ringing invitee falls through to the meeting-service check.
                if ((status == 1 || status == 3)) {
                    if (VideoCallUtil.getInstance().isVideoCallTypeSW()) {
                        mRtcEngine.leaveChannel();
                        onFinishChat();
                        return;
                    }

                }
                // If IVideoMeetingService cannot be loaded, nothing is finished here.
                IVideoMeetingService videoService = EmobileServiceLoader.load(IVideoMeetingService.class);
                if (videoService != null) {
                    if (!videoService.isInMeeting()) {
                        onFinishChatInVideocall(true, true);
                    }
                }
            }
        }
    }

    /**
     * Leaves the channel if joined, reports every remaining member as type 2 with role 3, sends
     * the end-of-call reminder to the others, and finishes.
     */
    public void doWhenLastLeave() {
        if (VideoCallUtil.getInstance().isVideoCallTypeSW()) {
            if (status == 1 || status == 3) {
                mRtcEngine.leaveChannel();
            }
        }

        CallService.sendReport(2, memberList, 3, sessionType, mCallType);
        sendHostEndMeeting();
        onFinishChat();
    }

    /**
     * Counts members at statuses 1, 2, 7 or 8 and needs more than one, with Me included. Example:
     * [Me=2, A=2, B=4] counts 2 and continues; [Me=2, A=3] counts 1 and ends. Pending invitees at
     * 1 keep the call alive.
     */
    private boolean checkMultiUserValid() {
        int num = 0;
        for (User user : memberList) {
            int state = AgoraApi.getUserStatus(user);
            if (state == 2
                    || state == 1
                    || state == 7
                    || state == 8) {
                num++;
            }
        }

        return num > 1;
    }

    private void setMemberStatus(User user, int state) {
        AgoraApi.setUserStatus(user, state);
    }

    /**
     * Resets the start time, cancels the invitee's accept timeout, stops the ring and starts the
     * one-second tick.
     */
    private void onConnected() {
        startTimeInMillis = System.currentTimeMillis();
        if (acceptTimeOut != null) {
            ChatLogger.log("remove accept time out.");

            mHandler.removeCallbacks(acceptTimeOut);
            acceptTimeOut = null;
        }

        stopVibrateAndBeeping();
        timeCounting();
    }

    /**
     * Switches the notification text to the in-call string for audio or video under the same id.
     */
    private void refreshNotificationContent() {
        notificationBuilder.setContentText(getString(mCallType == 1 ? R.string.audio_chatting : R.string.video_chatting));
        notificationBuilder.setCategory(NotificationCompat.CATEGORY_CALL);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
    }

    /**
     * Reschedules itself before doing any work, so the tick runs every 1000 ms until
     * stopAndDestroy clears the handler. Example: 65,000 ms after connecting, both the float
     * window and the UI receive 65000.
     */
    private void timeCounting() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                timeCounting();

                long timeOffset = System.currentTimeMillis() - startTimeInMillis;
                updateFloatTimeCount(timeOffset);

                try {
                    if (mVideoChatListener != null) {
                        mVideoChatListener.onTimeFly(timeOffset);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * The duration text replaces the waiting text only once a float window exists.
     */
    private void updateFloatTimeCount(final long timeOffset) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (floatWindow != null) {
                    miniWindowContent = DateTimeUtils.getDurationDisplay(timeOffset);
                    updateFlowWindowText();
                }
            }
        });
    }


    //////////////////******* USER OPERATION *******//////////////////

    private void onOtherClientHandled() {
        // The call was answered, refused or switched on another of my clients, so this one records
        // finish type 5, closes the dialog and ends.
        ChatLogger.log("service onOtherClientHandled...");
        // update chat fragment
        if (mVideoChatListener != null) {
            try {
                mVideoChatListener.onOtherClientHandled();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        chatFinishType = 5;
        if (dialog != null) {
            dialog.dismiss();
        }
        AppToast.toastShort(LanguageUtil.getTextFromId("150286", "已在其他端处理"));
        onFinishChat();
    }

    private void onStarterCancel() {
        // The starter cancelled: the UI is told, then the call ends without a record message from
        // this side.
        ChatLogger.log("service starter cancel...");
        // update chat fragment
        if (mVideoChatListener != null) {
            try {
                mVideoChatListener.onStarterCancel();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        onFinishChat();
    }

    private void notifyChatFinished() {
        // Also used by setVideoChatListener, so a UI that binds after the end still learns the
        // chat is over.
        if (mVideoChatListener != null) {
            try {
                mVideoChatListener.onChatFinished();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void leaveAndSendMsgInMeeting() {
        // On SW, leaving happens only when connected; otherwise nothing is done. The other path
        // always sends the hang-up report and message and finishes.
        if (VideoCallUtil.getInstance().isVideoCallTypeSW()) {
            if (status == 3) {
                avCallMsgType = 103871;
                mRtcEngine.leaveChannel();
                sendHangOutMsgAndReport();
                onFinishChat();
            }
        } else {
            avCallMsgType = 103871;
            sendHangOutMsgAndReport();
            onFinishChat();
        }
    }

    public void onFinishChatInVideocall(boolean isMutilPartyMeeting, boolean isMeCancel) {

        multiUser = !VideoCallUtil.getInstance().is1V1Call();
        ArrayList<User> userList = new ArrayList<>();
        userList.add(MeetingHelper.Me);

        int sendType = 2;
        if (isMeCancel) {
            sendType = 3;
        }
        AppLog.e("sw101", "onFinishChatInVideocall:" + sendType + "\n" + isMutilPartyMeeting);
        if (VideoCallUtil.getInstance().is1V1Call()) {
            if (isMutilPartyMeeting) {
                CallService.sendReport(sendType, userList, 3, sessionType, mCallType);
            } else {
                CallService.sendReport(1, userList, 3, sessionType, mCallType);
            }
        } else {
            if (isMutilPartyMeeting) {
                CallService.sendReport(sendType, userList, 3, sessionType, mCallType);
            } else {
                sendHangOutMsg();
                CallService.sendReport(1, userList, 3, sessionType, mCallType);
            }
        }
        onFinishChat();
    }

    public void onFinishChat() {
        // Records whether the call was connected, then sets status 4, so engine callbacks and
        // acceptPeerInvite stop acting. It dismisses the dialog, stops the sound, informs the UI
        // and schedules the service stop, before the starter's record message.
        AppLog.e("sw10", "onFinishChat");
        boolean connected = status == 3;
        status = 4;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        stopVibrateAndBeeping();

        hideFloatWindow();

        playChatFinishAudio();

        notifyChatFinished();

        stopAndDestroy();
        // Only the starter sends a record message, and only in private or secret-private chats for
        // one-to-one calls. Record type, MeetingHelper status and extra data are also cleared only
        // for the starter.
        if (isStarter && avCallMsgType != 0) {
            // 单聊时发送通话记录消息
            if (multiUser == false && (chatTarget != null && (chatTarget.getConversationType() == ConversationType.PRIVATE || chatTarget.getConversationType() == ConversationType.SECRET_PRIVATE))) {
                AppLog.e("sw101", "onFinishChat11:" + multiUser);
                // Measured from onConnected. For example, ending 95,000 ms after connecting gives
                // 95000, which the hang-up type turns into a duration message.
                long callMeeting = System.currentTimeMillis() - startTimeInMillis;
                String duration = Utils.formatTime(callMeeting);
                String durationTXT = LanguageUtil.getTextFromId("208767", "通话时长 ");
                String date = durationTXT + duration;
                AppLog.e("sw101", "onFinishChat22:" + duration + "\n" + durationTXT + "\n" + date);

                MsgObject obj;
                // The hang-up type yields a message with the duration; any other type is passed on
                // along with whether the call had connected.
                if (avCallMsgType == 103871) {
                    if (mCallType == 1) {  // 语音通话
                        obj = MsgObject.getAudioChatObjectWithDuration(callMeeting);
                    } else { // 视频通话
                        obj = MsgObject.getVideoChatObjectWithDuration(callMeeting);
                    }
                } else {
                    if (mCallType == 1) {  // 语音通话
                        obj = MsgObject.getAudioChatObject(avCallMsgType, connected);
                    } else { // 视频通话
                        obj = MsgObject.getVideoChatObject(avCallMsgType, connected);
                    }
                }

                WeaverIMClient.getInstance().sendMessage(chatTarget, obj, new SendMessageCallback() {
                    @Override
                    public void onMessageAction(UIMessage uiMessage) {
                        // Only a successful send is broadcast, so chat screens update.
                        if (uiMessage.status.isSuccess()) {
                            WeaverIM.broadcastMessageSend(mContext, chatTarget, uiMessage);
                        }
                    }

                    @Override
                    public void onError(ErrorMsg errorMsg) {
                    }
                });
            }

            this.avCallMsgType = 0;
            MeetingHelper.clearStatus();
            clearExtraDataByVideoCall();
        }
    }

    private void clearExtraDataByVideoCall() {
        // If no CallKitService can be loaded, nothing is cleared.
        CallKitService callKitService = EmobileServiceLoader.load(CallKitService.class);
        if (callKitService != null) {
            callKitService.clearExtraDataByVideoCall();
        }
    }


    private void stopAndDestroy() {
        // Destroys the shared engine and the mini window, detaches the top-activity listener and
        // clears every pending timeout and tick. stopSelf is posted after the clearing, so it is
        // the one task left and runs 2000 ms later.
        if (VideoCallUtil.getInstance().isVideoCallTypeSW()) {
            RtcEngine.destroy();
        }
        CallMiniWindow.destroy();
        AppLifecycleTracker.registerOnTopActivityChangedListener(null);
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        }, 2000);
    }

    private boolean isFinishing() {
        return status == 4;
    }

    ////////////////////////////////// service destroy  ///////////////////////////////////////////

    @Override
    public void onDestroy() {
        // The receiver is unregistered only if onStartCommand registered it. The AgoraApi cache is
        // cleared so statuses and uid mappings do not carry over into the next call.
        super.onDestroy();
        ChatLogger.log("service destroy.");
        stopForeground(true);
        stopVibrateAndBeeping();
        WeaverIMClient.unregisterNoticeHandler(noticeHandler);
        mAudioModeManger.unregister();
        if (started) {
            unregisterReceiver(mReceiver);
            started = false;
        }

        AgoraApi.clearCache();
    }

    ///////////////////////////////////////// sound //////

    private void startVibrateAndRing() {
        // 如果设置自动处理就直接return了
        if (mLaunchParams != null && mLaunchParams.autoHandle) {
            // Auto-handled launches skip the ring entirely.
            return;
        }
        LoopMediaPlayer.startNotice(com.blankj.utilcode.util.Utils.getApp());
    }


    private void stopVibrateAndBeeping() {
        ChatLogger.log("stop beeping.");
        LoopMediaPlayer.stopNotice();
    }


    private void playChatFinishAudio() {
        // Same as stopVibrateAndBeeping; no closing sound is played.
        LoopMediaPlayer.stopNotice();
    }

    @Override
    public void onClick(View v) {
        // Tapping the float window reopens the call UI through the restore broadcast.
        CallService.restoreCallingPanel(this);
    }

    @Override
    public void onFail() {
        Activity topActivity = AppLifecycleTracker.getTopActivity();
        if (topActivity == null) {
            return;
        }
        new MaterialDialog.Builder(topActivity)
                .title(LanguageUtil.getTextFromId("236610", "浮窗权限未获取"))
                .content(LanguageUtil.getTextFromId("236611", "你的手机没有授权微信获得浮窗权限，音视频通话最小化不能正常使用"))
                .positiveText(LanguageUtil.getTextFromId("96767", "开启"))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        topActivity.startActivity(intent);
                    }
                }).show();

    }

    @Override
    public void onSuccess() {
    }

    /**
     * Binder interface the call UI uses to drive the service; each method acts on this outer
     * service's state.
     */
    public class VideoChatHandlerImpl extends VideoChatHandler.Stub {

        @Override
        public void setVideoChatListener(VideoChatListener listener) {
            // A listener that binds after the call ended gets onChatFinished at once.
            mVideoChatListener = listener;
            if (isFinishing()) {
                notifyChatFinished();
                return;
            }
        }

        @Override
        public int getStatus() {
            return CallService.this.getStatus();
        }

        @Override
        public void acceptInvitation() {
            //获取到本地token 之后重新join会议
            joinChannelByGetToken(channelId);

        }

        @Override
        public void handsfree(boolean isHandsfree) {
            mLaunchParams.handsfree = isHandsfree;
            mRtcEngine.setEnableSpeakerphone(isHandsfree);
        }

        @Override
        public void switchCamera() {
            mRtcEngine.switchCamera();
        }

        @Override
        public void switchAudioCall() {
            if (!multiUser) {
                CallService.this.switchAudioCall();
                sendSwitchAudioCall();
            }

            if (status == 2) {
                //获取到本地token 之后重新join会议
                joinChannelByGetToken(channelId);
                if (multiUser) {
                    //多人会议的时候，切换語音的同时关闭摄像头
                    closeCameraRtcEngine(true);
                }
            }

        }

        @Override
        public void finishChat() {
            AppLog.e("sw101", " public void finishChat() {" + status);
            if (status == 2) {
                sendRefuseMsg(multiUser, channelId, memberList, sessionType, mCallType);
            } else if (status == 1) {
                avCallMsgType = 107631;
                sendCancelMsg();
            } else if (status == 3) {
                avCallMsgType = 103871;
                if (VideoCallUtil.getInstance().isVideoCallTypeSW()) {
                    mRtcEngine.leaveChannel();
                    sendHangOutMsgAndReport();
                }
            }
            onFinishChat();
        }

        @Override
        public void mute(boolean isMute) {
            muteRtcEngine(isMute);
        }

        @Override
        public void closeOrOpenCamera(boolean isCLose) throws RemoteException {
            closeCameraRtcEngine(isCLose);
        }

        @Override
        public void minimize() {
            AppLog.e("sw101", "minimize:");
            showFloatWindow();
        }

        @Override
        public void addChatMembers(List<User> users) {
            AppLog.e("sw101", "void addChatMembers:" + memberList.toString() + "//////" + users.toString());
            memberList.addAll(users);
            memberListExcludeMe.addAll(users);

            sendInviteMsg(false, (ArrayList<User>) users, MeetingHelper.Host);

            for (User user : users) {
                AgoraApi.setUserStatus(user, 1);
            }

            if (mVideoChatListener != null) {
                try {
                    mVideoChatListener.onAddChatMembers(users);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            mHandler.postDelayed(new InvitationTimeOut(users), TIME_OUT);
        }

        @Override
        public void disableVideo() {
            mRtcEngine.disableVideo();

        }

        @Override
        public int getAudioRoute() {
            return audioRoute;
        }

        @Override
        public int getChatFinishType() {
            return CallService.this.chatFinishType;
        }

        @Override
        public void changeMeeting() throws RemoteException {
            mLaunchParams.multiUser = true;
            CallService.this.multiUser = true;
            mLaunchParams.memberList=memberList;
            mLaunchParams.host=MeetingHelper.Host;
        }
    }

    /**
     * Times out, after TIME_OUT, only the users in its own copy of the list that are still at
     * status 1; users who joined, refused or were busy are left alone.
     */
    public class InvitationTimeOut implements Runnable {

        public List<User> inviteList;

        public InvitationTimeOut(List<User> inviteList) {
            this.inviteList = new ArrayList<>(inviteList);
        }

        @Override
        public void run() {
            for (User user : inviteList) {
                int memberStatus = AgoraApi.getUserStatus(user);
                // still being called
                if (memberStatus == 1) {
                    onUserTimeOut(user);
                }
            }
        }
    }

    /**
     * Accept time out: hangup calling.
     */
    private class AcceptTimeOut implements Runnable {

        @Override
        public void run() {
            // still in ringing status after accept time out.
            if (status == 2) {
                if (VideoCallUtil.getInstance().isVideoCallTypeSW()) {
                    onFinishChat();
                } else {
                    onFinishChatInVideocall(false, true);
                }
            }
        }
    }

    public void sendInviteMsg(boolean isFirst, ArrayList<User> inviteList, User host) {

        String sessionType = "2";
        if (isFirst) {
            if (inviteList.size() < 2) {
                sessionType = "1";
            }
        }

        if (!isFirst) {
            if (VideoCallUtil.getInstance().isVideoCallTypeSW()) {
                CallService.sendReport(1, inviteList, 2, sessionType, mCallType);
            }

        }
        // The invitation carries the full member list, appId, token and host, so invitees can join
        // with the starter's settings.
        CallData callData = CallData.inviteUserMsg(MeetingHelper.Me, memberList,
                mCallType, channelId, appId, token, host, sessionType);

        String msg = GsonUtil.toJson(callData);
        try {
            JSONObject jsonObject = new JSONObject(msg);
            if (mCallType == 2) {
                sendStrongMsg(0, LanguageUtil.getTextFromId("159954", "邀请你视频通话"), "103863", jsonObject, inviteList);
            } else {
                sendStrongMsg(0, LanguageUtil.getTextFromId("159953", "邀请你语音通话"), "103864", jsonObject, inviteList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    ///////////////////// direct interact  ///////////////////////////////////////////

    public void acceptPeerInvite(int type) {
        // Non-SW accept path, ignored after finishing. It sends the accept and hands off through
        // joinVideoCall, which already sets status 3 and calls onConnected, then marks Me ready
        // and joined.
        if (isFinishing()) {
            return;
        }

        sendAcceptMsg();
        joinVideoCall();

        AgoraApi.setRemoteViewReady(MeetingHelper.Me, true);

        status = 3;
        setMemberStatus(MeetingHelper.Me, 2);
        notifyStatus();
        onConnected();
    }


    public void sendAcceptMsg() {
        // Cancels my pending reminders, then sends the accept to memberList, which includes Me;
        // processPassThroughMessage treats a type 2 from Me as handled on another client.
        CallData callData = CallData.acceptInvitation(channelId);
        String msg = GsonUtil.toJson(callData);
        sendStrongMSgToOtherEnds(msg);
        WeaverIMClient.getInstance().sendTransportMsgToUsers(memberList, msg, 1, 0);

    }


    public static void sendRefuseMsg(boolean isMultiUser, String channelId, List<User> sendList, String sessionType, int callType) {
        // Shows a toast, cancels my reminders, and sends the refuse when a list is given. It
        // reports Me with role 3, as type 3 for one-to-one calls and type 1 for multi-user. A null
        // static channelId takes the given one first, so the report names this call.
        AppToast.toastShort(LanguageUtil.getTextFromId("54954", "已拒绝"));

        CallData callData = CallData.refuse(channelId);
        String msg = GsonUtil.toJson(callData);
        sendStrongMSgToOtherEnds(msg);
        if (sendList != null) {
            WeaverIMClient.getInstance().sendTransportMsgToUsers(sendList, msg, 1, 0);
        }

        ArrayList<User> userList = new ArrayList<>();
        userList.add(MeetingHelper.Me);
        int sendType = 1;
        if (!isMultiUser) {
            sendType = 3;
        }
        if (TextUtils.isEmpty(CallService.channelId) && !TextUtils.isEmpty(channelId)) {
            CallService.channelId = channelId;
        }

        CallService.sendReport(sendType, userList, 3, sessionType, callType);
    }

    public static void sendStrongMSgToOtherEnds(String msg) {
        // The message is only parsed and logged; the cancellation itself uses fixed title and id
        // values and the static channelId, and a parse failure skips it.
        try {
            JSONObject jsonObject2 = new JSONObject(msg);
            AppLog.e("sw101", "sendRefuseMsg: \n" + msg);
            cancelSendStrongMsg(LanguageUtil.getTextFromId("208117", "[未接通话]"), "103860");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void sendBusyMsg(String channelId, List<User> sendList) {
        // Static, so it can reply to an invitation for a different channel without touching this
        // call's state.
        CallData callData = CallData.busy(channelId);
        String msg = GsonUtil.toJson(callData);
        ChatLogger.log("sendAcceptMsg: \n" + msg);
        WeaverIMClient.getInstance().sendTransportMsgToUsers(sendList, msg, 1, 0);
    }

    public void sendCancelMsg() {
        // Reports all members as type 3 before sending a level 1 reminder to everyone except Me.
        CallService.sendReport(3, memberList, 3, sessionType, mCallType);

        CallData callData = CallData.cancel(channelId);
        String msg = GsonUtil.toJson(callData);

        try {
            JSONObject jsonObject2 = new JSONObject(msg);
            sendStrongMsg(1, LanguageUtil.getTextFromId("208117", "[未接通话]"), "103860", jsonObject2, memberListExcludeMe);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendSwitchAudioCall() {
        // Cancels my reminders, then sends the switch message to all members.
        CallData callData = CallData.switchAudioCall(channelId);
        String msg = GsonUtil.toJson(callData);
        AppLog.e("sw101", "sendSwitchAudioCall: \n" + msg);
        sendStrongMSgToOtherEnds(msg);
        WeaverIMClient.getInstance().sendTransportMsgToUsers(memberList, msg, 1, 0);
    }

    public void sengHangOutReport() {
        // One-to-one calls report all members as type 2; multi-user calls report only Me as type
        // 1.
        if (!multiUser) {
            CallService.sendReport(2, memberList, 3, sessionType, mCallType);
        } else {
            ArrayList<User> userList = new ArrayList<>();
            userList.add(MeetingHelper.Me);
            CallService.sendReport(1, userList, 3, sessionType, mCallType);
        }
    }

    public void sendHangOutMsg() {
        // Sent to everyone but Me, and the only transport send here that passes 1 as the last
        // argument.
        CallData callData = CallData.hangout(channelId);
        String msg = GsonUtil.toJson(callData);
        ChatLogger.log("sendHangOutMsg: \n" + msg);
        WeaverIMClient.getInstance().sendTransportMsgToUsers(memberListExcludeMe, msg, 1, 1);
    }

    public void sendHangOutMsgAndReport() {
        // Report first, then the hang-out message.
        ChatLogger.log("sendHangOutMsgAndReport: \n");
        sengHangOutReport();
        sendHangOutMsg();
    }

    public static void sendHostMuteMsg(String channelId, User operatedUser, User host) {
        // Like the other host helpers below, it reads the static memberListExcludeMe, which stays
        // null until a call has started.
        CallData callData = CallData.hostMute(channelId, operatedUser, host);
        String msg = GsonUtil.toJson(callData);
        ChatLogger.log("sendHostMuteMsg: \n" + msg);
        WeaverIMClient.getInstance().sendTransportMsgToUsers(memberListExcludeMe, msg, 1, 0);
    }

    public static void sendHostMuteAllMsg(String channelId) {
        CallData callData = CallData.hostMuteAll(channelId);
        String msg = GsonUtil.toJson(callData);
        ChatLogger.log("sendHostMuteMsg: \n" + msg);
        WeaverIMClient.getInstance().sendTransportMsgToUsers(memberListExcludeMe, msg, 1, 0);
    }

    public void sendHostcancelMuteAll(String channelId) {
        CallData callData = CallData.hostcancelMuteAll(channelId);
        String msg = GsonUtil.toJson(callData);
        ChatLogger.log("sendHostMuteMsg: \n" + msg);
        WeaverIMClient.getInstance().sendTransportMsgToUsers(memberListExcludeMe, msg, 1, 0);
    }

    public static void sendHostcloseCameraAll(String channelId) {
        CallData callData = CallData.hostcloseCameraAll(channelId);
        String msg = GsonUtil.toJson(callData);
        ChatLogger.log("sendHostMuteMsg: \n" + msg);
        WeaverIMClient.getInstance().sendTransportMsgToUsers(memberListExcludeMe, msg, 1, 0);
    }

    public static void sendHostcancelCloseCameraAll(String channelId) {
        CallData callData = CallData.hostcancelCloseCameraAll(channelId);
        String msg = GsonUtil.toJson(callData);
        ChatLogger.log("sendHostMuteMsg: \n" + msg);
        WeaverIMClient.getInstance().sendTransportMsgToUsers(memberListExcludeMe, msg, 1, 0);
    }

    public static void sendHostFocusOther(String channelId, User operatedUser) {
        CallData callData = CallData.hostfocusOther(channelId, operatedUser);
        String msg = GsonUtil.toJson(callData);
        ChatLogger.log("sendHostMuteMsg: \n" + msg);
        WeaverIMClient.getInstance().sendTransportMsgToUsers(memberListExcludeMe, msg, 1, 0);
    }

    public static void sendHostFocusOtherToSingle(User operatedUser, User targetUser) {
        // Uses the static channelId and targets one user only.
        CallData callData = CallData.hostfocusOther(channelId, operatedUser);
        String msg = GsonUtil.toJson(callData);
        List<User> users = new ArrayList<>();
        users.add(targetUser);
        WeaverIMClient.getInstance().sendTransportMsgToUsers(users, msg, 1, 0);
    }


    public void sendHostEndMeeting() {
        // Level 1 reminder to everyone except Me; doWhenLastLeave uses it when the call ends with
        // the last member.
        CallData callData = CallData.hostendMeeting(channelId);
        String msg = GsonUtil.toJson(callData);
        AppLog.e("sw101", "sendHostEndMeeting: \n" + msg);
        try {
            JSONObject jsonObject2 = new JSONObject(msg);
            sendStrongMsg(1, "[" + LanguageUtil.getTextFromId("160029", "通话结束") + "]", "175090", jsonObject2, memberListExcludeMe);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendHostTransfer(String channelId, User operatedUser) {
        // Updates the host locally and the UI first, then sends to the full member list; the
        // operated user fills both user arguments of the message.
        MeetingHelper.Host = operatedUser;
        if (mVideoChatListener != null) {
            try {
                mVideoChatListener.onhost_transfer(operatedUser);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        CallData callData = CallData.hostTransfer(channelId, operatedUser, operatedUser);
        String msg = GsonUtil.toJson(callData);
        ChatLogger.log("sendHostMuteMsg: \n" + msg);
        WeaverIMClient.getInstance().sendTransportMsgToUsers(memberList, msg, 1, 0);
    }

    public static void sendPersonRemove(String channelId, User operatedUser) {
        CallData callData = CallData.hostRemove(channelId, operatedUser);
        String msg = GsonUtil.toJson(callData);
        ChatLogger.log("sendHostMuteMsg: \n" + msg);
        WeaverIMClient.getInstance().sendTransportMsgToUsers(memberListExcludeMe, msg, 1, 0);
    }


    ////////////////////////////////////////////////////////////
    public static boolean isServiceRunning(Context context) {
        // A null context falls back to the application. getRunningServices still returns the
        // caller's own services on newer Android, which is all this check needs. Any exception
        // gives false.
        try {
            if (context == null) {
                context = BaseApplication.getInstance();
            }
            ActivityManager manager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service :
                    manager.getRunningServices(Integer.MAX_VALUE)) {
                if (CallService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Item indices must match the order of stringList. Audio: 0 mute, 1 transfer host, 2 remove.
     * Video: 0 mute, 1 focus locally and broadcast, 2 transfer host, 3 remove. Muting Me is
     * applied locally without sending.
     */
    public void showOperationMenuCLickPerson(ArrayList<String> stringList, Context mContext, User operatedUser, int callType, String channelId) {
        String userName = MeetingHelper.getUserName(operatedUser);
        EMobileDialog emobileCustomDialog = new EMobileDialog(mContext, 8);
        // When the config flag is "1", FLAG_SECURE blocks screenshots of the dialog.
        if ("1".equals(Config.and_screenshot)) {
            //设置Dialog显示时 防截图
            emobileCustomDialog.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        emobileCustomDialog.setListData(stringList)
                .setTitleText(userName)
                .setListItemSize(16)
                .setListItemGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL)
                .showConfirmButton(false)
                .setOnClickItemListener(
                        new EMobileDialog.OnClickItemListener() {
                            @Override
                            public void onClick(int index, String data) {
                                if (index == 0) {
//                                    禁止你发言
                                    if (MeetingHelper.isOperationMe(operatedUser)) {
                                        // 发给自己的不需要发给服务器了
                                        onMuteMe(true);
                                    } else {
                                        sendHostMuteMsg(channelId, operatedUser, MeetingHelper.Me);
                                    }

                                } else if (index == 1) {
                                    if (callType == 1) {
                                        sendHostTransfer(channelId, operatedUser);
                                    } else {
                                        CallService.this.receiveFocusMsg(operatedUser);
                                        sendHostFocusOther(channelId, operatedUser);
                                    }

                                } else if (index == 2) {
                                    if (callType == 1) {
                                        sendPersonRemove(channelId, operatedUser);
                                    } else {
                                        CallService.this.sendHostTransfer(channelId, operatedUser);
                                    }
                                } else if (index == 3) {
                                
                                    sendPersonRemove(channelId, operatedUser);
                                }

                            }
                        }).show();
    }

    /**
     * Same menu for Me: index 0 mutes locally, 1 focuses locally only, and 2 focuses locally and
     * broadcasts the focus.
     */
    public void showOperationMenuCLickMe(ArrayList<String> stringList, Context mContext, User operatedUser, int callType, String channelId) {
        String userName = MeetingHelper.getUserName(operatedUser);
        EMobileDialog emobileCustomDialog = new EMobileDialog(mContext, 8);
        if ("1".equals(Config.and_screenshot)) {
            //设置Dialog显示时 防截图
            emobileCustomDialog.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        emobileCustomDialog.setListData(stringList)
                .setTitleText(userName)
                .setListItemSize(16)
                .setListItemGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
                .showConfirmButton(false)
                .setOnClickItemListener(
                        new EMobileDialog.OnClickItemListener() {
                            @Override
                            public void onClick(int index, String data) {
                                if (index == 0) {
//                                    禁止你发言
                                    CallService.this.onMuteMe(true);
                                } else if (index == 1) {
                                    CallService.this.receiveFocusMsg(operatedUser);
                                } else if (index == 2) {
//                                    关注他
                                    CallService.this.receiveFocusMsg(operatedUser);
                                    sendHostFocusOther(channelId, operatedUser);
                                }


                            }
                        }).show();
    }

    /**
     * Builds one MemberDetail per user with the given role; starterCid is Me's cid only for role
     * 1. Uses the static channelId, drops a non-numeric sessionType and ignores the result.
     * Example: (3, [Me], 3, "1", 2) sends one detail for Me with an empty starterCid.
     */
    public static void sendReport(int type, List<User> userList, int memberRole, String sessionType, int callType) {
        try {
            AppLog.e("sw101", "sendReport" + type + memberRole);
            String starterCid = "";
            List<MemberDetail> userInfoList = new ArrayList<>();
            for (User member : userList) {
                userInfoList.add(new MemberDetail(member.getUid(), memberRole, member.getCid()));
            }
            if (1 == memberRole) {
                starterCid = MeetingHelper.Me.getCid();
            }
            WeaverIMClient.getInstance().upLoadVideoReport(starterCid, CallService.channelId, Integer.parseInt(sessionType), callType, type, userInfoList, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(ErrorMsg errorMsg) {

                }
            });
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same upload, but the caller supplies the channel, numeric session type and prebuilt member
     * details.
     */
    public static void sendReportStart(int type, String channelId, int sessionType, int callType, List<MemberDetail> userInfoList, int memberRole) {
        try {
            AppLog.e("sw101", "sendReportStart" + type + memberRole);
            String starterCid = "";
            if (1 == memberRole) {
                starterCid = MeetingHelper.Me.getCid();
            }
            WeaverIMClient.getInstance().upLoadVideoReport(starterCid, channelId, sessionType, callType, type, userInfoList, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(ErrorMsg errorMsg) {

                }
            });
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one single-chat target per user and sends the reminder under Me's display name with
     * the current call type; send results are ignored.
     */
    public void sendStrongMsg(int levelType, String msgTitle, String id, JSONObject msgJson, ArrayList<User> userList) {
        List<ChatTarget> chatTargets = new ArrayList<>();
        for (User member : userList) {
            ChatTarget chatTarget = ChatTarget.getSingleMsgTarget(member.getCid(), member.getUid());
            chatTargets.add(chatTarget);
        }


        WeaverIMClient.getInstance().SendVideoMeetingStrongRemindMsg(levelType, MeetingHelper.getUserName(MeetingHelper.Me), msgTitle, id, msgJson, chatTargets, VideoCallUtil.getInstance().getVideoCallType(), new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
            }
        });
    }

    /**
     * Targets only Me and cancels reminders for the static channelId. If building the push items
     * throws, push stays null and is passed as is.
     */
    public static void cancelSendStrongMsg(String msgTitle, String id) {
        List<ChatTarget> chatTargets = new ArrayList<>();

        ChatTarget chatTarget = ChatTarget.getSingleMsgTarget(MeetingHelper.Me.getCid(), MeetingHelper.Me.getUid());
        chatTargets.add(chatTarget);
        RemindPush push = null;
        try {
            PushItem pushItem = new PushItem(id, msgTitle);
            PushItem pushItem2 = new PushItem(msgTitle);
            push = new RemindPush(pushItem, pushItem2);

        } catch (Exception e) {
            e.printStackTrace();
        }
        WeaverIMClient.getInstance().CancelStrongRemindMsgInVideoMeeting(CallService.channelId, push, new Callback() {
            @Override
            public void onSuccess() {
                AppLog.e("sw101", "2取消提醒成功");
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                AppLog.e("sw101", "2取消提醒失败");
            }
        });
    }


}
