/*
 * Runs the screen of an audio or video call: it binds to CallService, receives its events through
 * a binder listener, and forwards the user's actions back through mVideoChatHandler. On connect it
 * registers the listener first, then pulls the current status, audio route and member details to
 * render mCallView. Later events arrive on binder threads, and most are posted to the UI thread
 * before they reach the view. Member lists, the action type and the mute, camera and host flags
 * live in static fields of CallService and MeetingHelper, so the service and this activity read
 * and write the same state. A single call becomes a multi-user meeting once members are added, and
 * the activity finishes two seconds after the call ends, or at once when minimized.
 */
package com.zalmevel.app.callkit.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBarUtils;
import com.zalmevel.app.callkit.CallService;
import com.zalmevel.app.callkit.CallSoundService;
import com.zalmevel.app.callkit.R;
import com.zalmevel.app.callkit.VideoChatHandler;
import com.zalmevel.app.callkit.VideoChatListener;
import com.zalmevel.app.callkit.autoservice.CallKitService;
import com.zalmevel.app.callkit.model.LaunchParams;
import com.zalmevel.app.callkit.model.MemberInfo;
import com.zalmevel.app.callkit.model.UserVolumeInfo;
import com.zalmevel.app.callkit.utils.ChatLogger;
import com.zalmevel.app.callkit.utils.MeetingHelper;
import com.zalmevel.app.imkit.WeaverIM;
import com.zalmevel.app.imkit.provider.Provider;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.cache.AppCache;
import com.zalmevel.app.imlib.callback.CompositeCallbackWrapper;
import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.model.UserDetail;
import com.zalmevel.app.imlib.utils.ChatLimitManager;
import com.zalmevel.app.util.AppCommonParams.Config;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.dialog.EMobileDialog;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.task.Callback;
import com.zalmevel.app.util.toast.AppToast;
import com.zalmevel.app.util.utils.VideoCallUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every button handler below takes a View so it can be wired from the layout, and each reads
 * status, mCallType and multiUser to choose a branch. sInstance lets other code reach the live
 * activity.
 */
public class CallActivity extends AppCompatActivity {
    /**
     * Broadcast action that the receiver registered in onCreate turns into the overlay-permission
     * dialog. minimize sends it when a gesture asks to minimize without overlay permission.
     */
    public static final String ACTION_LACK_OVERLAY_PERMISSION = "com.zalmevel.app.callkit.ACTION_LACK_OVERLAY_PERMISSION";

    private static final int REQUEST_CODE_AV_CALL_CHOOSE_MEMBER = 1;
    /**
     * Collects the handles returned by each getUserInfo request, so onDestroy can cancel any
     * request still pending with cancelAll.
     */
    private final CompositeCallbackWrapper compositeCallbackWrapper = new CompositeCallbackWrapper();

    /**
     * Created in onCreate on the main thread. Only finishDelayed posts to it.
     */
    private Handler mHandler;
    /**
     * Read from the launching intent in onCreate and then changed in place: mute, handsfree,
     * isCameraCLose, host, sessionType, multiUser and memberList are all overwritten by the
     * handlers below.
     */
    private LaunchParams mLaunchParams;
    /**
     * Replaced by a fresh view when changeVoiceMeeting turns a single voice call into a meeting,
     * so no reference to the old view should be kept.
     */
    private AbstractCallView mCallView;

    /**
     * Last status passed to onCallStateChanged. It is 0 until the service reports a value, and the
     * branches in the button handlers compare it with 1, 2 and 3.
     */
    private int status;
    private boolean isStarter;

    /**
     * Taken from the launch params and set to true by changeVoiceMeeting and changeVideoMeeting.
     * It never goes back to false.
     */
    private boolean multiUser;

    /**
     * Binder proxy to CallService. It is null before the connection and after
     * onServiceDisconnected, so every use is guarded by a null check.
     */
    private VideoChatHandler mVideoChatHandler;
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AppLog.e("sw100", "onServiceConnected111");
            mVideoChatHandler = VideoChatHandler.Stub.asInterface(service);
            onVideoChatServiceConnected();
            try {
                // This local shadows the field. onCallStateChanged copies it into the field, and
                // the checks below use the value just read.
                int status=mVideoChatHandler.getStatus();
                onCallStateChanged(status);
                renderTargetUser();

                renderMemberInfo();

                int audioRoute = mVideoChatHandler.getAudioRoute();
                renderAudioRoute(audioRoute);

                // Status 4 means the service already ended the call when the activity connected.
                // The activity schedules its own finish and replays the ending the service
                // recorded, so the view shows the right final message.
                if (status == 4) {
                    preventMinimize = true;
                    finishDelayed();
                    int type = mVideoChatHandler.getChatFinishType();

                    // Maps the service's finish type to a view method: 1 chat finished, 2 busy, 3
                    // refused, 4 starter cancelled, 5 handled on another client. Any other value
                    // leaves the view as it is. Busy and refused pass a null user because no user
                    // is known here.
                    switch (type) {
                        case 1:

                            mCallView.onChatFinished();
                            break;
                        case 2:

                            mCallView.onUserBusy(null);
                            break;

                        case 3:

                            mCallView.onUserRefuse(null);
                            break;

                        case 4:
                            mCallView.onStarterCancel();
                            break;
                        case 5:
                            mCallView.onOtherClientHandled();
                            break;
                        default:
                            break;
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            ChatLogger.log("onServiceDisconnected...");
            mVideoChatHandler = null;
        }
    };

    /**
     * 1 for audio and 2 for video, as the branches below use it. It is set from the launch params
     * and changed to 1 when the call switches to audio.
     */
    private int mCallType;
    private ChatTarget chatTarget;
    private boolean preventMinimize;
    /**
     * Non-null once a delayed finish has been posted. This makes finishDelayed post at most one
     * finish.
     */
    private Runnable finishRunnable;

    /**
     * These callbacks run on binder threads. The ones that touch mCallView through runOnUiThread
     * are safe for views. The direct ones (host transfer, focus) call the view from the binder
     * thread as they stand.
     */
    private final VideoChatListener mVideoChatListener = new VideoChatListener.Stub() {

        @Override
        public void onAudioRouteChanged(final int routing) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    renderAudioRoute(routing);
                }
            });
        }

        @Override
        public void onRemoteVideoStateChanged(final User user, final int state, final int reason, final int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallView.onRemoteVideoStateChanged(user, state, reason, elapsed);
                }
            });
        }

        @Override
        public void onAudioVolumeIndication(final List<UserVolumeInfo> data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallView.onAudioVolumeIndication(data);
                }
            });
        }

        @Override
        public void onJoinChannelSuccess(final String channel, final int uid, final int elapsed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallView.onJoinChannelSuccess(channel, uid, elapsed);
                }
            });
        }
        @Override
        public void onhost_remove(User target) throws RemoteException {

        }

        @Override
        public void onLocalVideoStateChanged(int state, int error) throws RemoteException {
            // Posted to the UI thread, since this arrives on a binder thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallView.onLocalVideoStateChanged(state, error);
                }
            });
        }

        @Override
        public void afterPersonLeave(final User left) throws RemoteException {
            AppLog.e("sw10","afterPersonLeave--"+ MeetingHelper.getUserName(left));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallView.onUserOffline(left);
                }
            });
        }

        @Override
        public void changeMeetingView() throws RemoteException {

         }

    @Override
    public void refreshStatusUI(int status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onCallStateChanged(status);
            }
        });
    }

                    @Override
        public void onOtherClientHandled() {
            runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallView.onOtherClientHandled();
                        }
                    });
        }

        @Override
        public void onUserJoined(final User joined) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(CallService.memberList.contains(joined)){
                        AppLog.e("sw101","onUserJoined:"+joined.toString()+"1111");
                        mCallView.onUserJoined(joined);
                    }else {
                        CallService.memberList.add(joined);
                        CallService.memberListExcludeMe.add(joined);

                        ChatLogger.log("new user joined");
                        onAddChatMembers(Collections.singletonList(joined));
                    }

                }
            });
        }

        @Override
        public void onUserLeft(final User left) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppLog.e("sw10","public void onUserLeft");
                    mCallView.onUserLeft(left);
                }
            });
        }

        @Override
        public void onUserRefuse(final User left) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallView.onUserRefuse(left);
                }
            });
        }

        @Override
        public void onStarterCancel() {
            ChatLogger.log("activity on starter cancel...");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallView.onStarterCancel();
                }
            });
        }

        @Override
        public void onUserTimeOut(final User timeoutUser) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallView.onUserTimeOut(timeoutUser);
                }
            });
        }

        @Override
        public void onUserBusy(final User busyUser) {
            ChatLogger.log("activity on user busy...");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallView.onUserBusy(busyUser);
                }
            });
        }

        @Override
        public void onTimeFly(final long timeInSec) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallView.onTimeFly(timeInSec);
                }
            });
        }

        @Override
        public void onConnectionStateChanged(final int state, final int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onConnectionLost() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppLog.e("sw10","void onConnectionLost");
                    hangOut();
                }
            });
        }

        @Override
        public void onAddChatMembers(final List<User> members) {
            // Posted to the UI thread, since the private method below changes mCallView and
            // multiUser.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CallActivity.this.onAddChatMembers(members);
                }
            });
        }

        @Override
        public void onChatFinished() {
            ChatLogger.log("activity on chat finished...");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finishDelayed();
                }
            });
        }

        @Override
        public void onSwitchAudioCall() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCallType = 1;
                    mCallView.onSwitchAudioCall();
                }
            });
        }
        @Override
        public void onMuteMe(final  boolean isMe) throws RemoteException{
            AppLog.e("sw10","执行了void onMuteMe() throws");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(isMe){
                        muteMeView(isMe);
                    }else {
                        showOpenMicDialog();
                    }
                }
            });


        }

        @Override
        public void onCloseCamrea(final boolean isMe) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeOrOpenCamera(isMe);
                }
            });
        }

        @Override
        public void onhost_transfer(User target) throws RemoteException {
                boolean isCanTransfer =(mCallType == 2);
                mCallView.onTransferHost( target,isCanTransfer);
        }

        @Override
        public void onhost_focusMe(User target) throws RemoteException {

        }

        @Override
        public void onhost_focusOther(User target) throws RemoteException {
            AppLog.e("sw10","onhost_focusOther");
            mCallView.onFocusUser(target);
        }

        @Override
        public void onhost_endMeeting() throws RemoteException {

        }

        @Override
        public void onhost_closeCameraAll() throws RemoteException {

        }

        @Override
        public void onhost_cancelCloseCameraAll() throws RemoteException {

        }

        @Override
        public void onhost_cancelMuteAll() throws RemoteException {

        }
    };

    private EMobileDialog overlayPermissionDialog;
    MyBroadcastreceiver myBroadcastreceiver;
    /**
     * Set by the constructor, so it refers to the most recently constructed instance, even before
     * onCreate has run.
     */
    static CallActivity sInstance ;

    public CallActivity() {
        sInstance = this;
    }
    /**
     * Returns null until a first instance has been constructed.
     */
    public static CallActivity getInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ImmersionBarUtils.setStatusBarColor(this, R.color.videomeeting_title);
        mHandler = new Handler();
        Intent intent = getIntent();
        mLaunchParams = intent.getParcelableExtra("EXTRA_LAUNCH_PARAMS");
        mCallType = mLaunchParams.callType;
        chatTarget = mLaunchParams.chatTarget;
        // Replaces the shared member list that the service and the other handlers read, so this
        // launch's members become the current list.
        CallService.memberList = mLaunchParams.memberList;
        multiUser = mLaunchParams.multiUser;
        // Defaults to 0 when the extra is missing, and 0 matches no branch in onCallStateChanged,
        // so nothing happens automatically.
        CallService.mActionType = intent.getIntExtra("EXTRA_LAUNCH_ACTION_TYPE", 0);
        // With autoHandle, the action becomes accept (1) unless the service already reports status
        // 3. For example, an auto-handled launch while the status is 2 sets the action to 1, and
        // the next status report accepts the call.
        if(mLaunchParams != null && mLaunchParams.autoHandle) {
            if (CallService.getInstance().getStatus() != 3) {
                CallService.mActionType = 1;
            }
        }

        // Compares the current user with the starter through equals. It decides which target
        // getTargetUser picks in a meeting.
        isStarter = MeetingHelper.Me.equals(mLaunchParams.starter);
        mCallView = AbstractCallView.createCallView(this, mLaunchParams);

        Intent intent1 = new Intent(this, CallService.class);
        // Flags 0 means the binding does not create CallService; onServiceConnected runs only once
        // the service is running.
        bindService(intent1, mServiceConnection, 0);



        //最小化
        View minimizeBtn = findViewById(R.id.iv_minimize);
        // Runs after createCallView. The minimize view must exist by then, because
        // addGestureDetector sets a touch listener on it.
        addGestureDetector(minimizeBtn);

        myBroadcastreceiver = new MyBroadcastreceiver();
        IntentFilter filter=new IntentFilter(ACTION_LACK_OVERLAY_PERMISSION);
        // RECEIVER_EXPORTED lets the broadcast sent by WeaverIM.sendPermissionBroadcast reach this
        // receiver. onDestroy unregisters it.
        registerReceiver(myBroadcastreceiver,filter,RECEIVER_EXPORTED);



        // No ring is started when the service reports status 3. Any exception, including one from
        // getInstance, is caught and printed so onCreate still completes.
        try {
            if(CallService.getInstance().getStatus() != 3) {
                handleCallSound();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts CallSoundService in the foreground, except on auto-handled launches. onDestroy stops
     * it through its getInstance.
     */
    public void handleCallSound() {
        try {
            if(mLaunchParams != null && mLaunchParams.autoHandle) {
                return;
            }
            Intent intent = new Intent(this, CallSoundService.class);
            startForegroundService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while overlay permission is granted. The null check keeps a single dialog on
     * screen. Confirm opens the system settings page, and cancel closes the activity, since
     * minimizing cannot work without the permission.
     */
    private void showLackOverLayPermission(){

        if(!Settings.canDrawOverlays(CallActivity.this)){
            if(overlayPermissionDialog==null) {
                overlayPermissionDialog = new EMobileDialog(CallActivity.this)
                        .setTitleText(LanguageUtil.getTextFromId("236610", "浮窗权限未获取"))
                        .setContentText(LanguageUtil.getTextFromId( this,"236822","您的手机没有授权浮窗权限，视频通话最小化不能正常使用"))
                        .setEMCancelable(false).setEMCanceledOnTouchOutside(false)
                        .setConfirmText(LanguageUtil.getTextFromId(CallActivity.this, "96767", "开启"))
                        .setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {
                            @Override
                            public void onClick(EMobileDialog dialog) {
                                dialog.dismiss();
                                overlayPermissionDialog.dismiss();
                                overlayPermissionDialog = null;
                                requestAlertWindowPermission(CallActivity.this);
                            }
                        })
                        .setCancelClickListener(new EMobileDialog.OnDialogCancelListener() {
                            @Override
                            public void onClick(EMobileDialog dialog, boolean isCancel) {
                                dialog.dismiss();
                                overlayPermissionDialog.dismiss();
                                overlayPermissionDialog=null;
                                finish();
                            }
                        });
                overlayPermissionDialog.show();
            }
        }
    }

    /**
     * The package URI makes the settings screen open for this app. Without a non-null act the
     * generic overlay settings list opens instead.
     */
    private void requestAlertWindowPermission(Activity act){
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(act!=null){
            intent.setData(Uri.parse("package:" + act.getPackageName()));
        }
        startActivity(intent);
    }

    /**
     * The view receives the old and new status before the field is updated. On status 2, the
     * stored action type runs: 1 accepts, 2 switches to audio, 3 hangs up. The action type is not
     * reset here, so every later report of status 2 repeats it.
     */
    private void onCallStateChanged(final int status) {
        mCallView.onCallStateChanged(this.status, status);
        this.status = status;
        AppLog.e("sw10","onCallStateChanged::"+status);
        if(status==2) {
            if (CallService.mActionType==1) {
                doAcceptCall();
            }else if(CallService.mActionType==2){
                switchAudioChat();
            }else if(CallService.mActionType==3){
                hangOut();
            }
        }

    }

    /**
     * Cached result of getTargetUser. It is compared in the getUserInfo callbacks to decide which
     * detail renders as the target.
     */
    private User targetUser;
    /**
     * Flipped by both switchCamera and the right button, so both paths share one camera-facing
     * state.
     */
    private boolean cameraSwitched;

    /**
     * A single call always renders the target's extra info. A meeting renders it only for a
     * non-starter while the status is 2. For example, a non-starter in a meeting at status 3 gets
     * nothing here.
     */
    private void renderTargetUser() {
        if(!multiUser || (!isStarter && status == 2)) {
            User user = getTargetUser();
            if(user != null) {
                renderTargetExtraInfo(user);
            }
        }
    }

    /**
     * In a meeting, a non-starter targets the starter, and a starter keeps whatever targetUser
     * already held (null at first). In a single call, a two-member list yields the member that is
     * not Me. For example, [Me, B] gives B. Any other size yields null.
     */
    private User getTargetUser() {
        // 求目标对象
        if (multiUser) {
            if (!isStarter) {
                // 我不是发起者, 则目标对象为发起者
                targetUser = mLaunchParams.starter;
            }
        } else {
            // 单聊中, 目标对象为除我外的另一个用户
            if (CallService.memberList.size() == 2) {
                for (User member : CallService.memberList) {
                    if (MeetingHelper.Me.equals(member)) {
                        // 跳过自己
                        continue;
                    }
                    targetUser = member;
                    break;
                }
            } else {
                targetUser = null;
            }
        }

        if (targetUser == null) {
            ChatLogger.loge("render target user null! member list: " + ChatLogger.getMemberListDisplay(CallService.memberList));
        }
        AppLog.e("sw101","getTargetUser::"+targetUser);
        return targetUser;
    }

    /**
     * Fetches details for the whole shared member list asynchronously. On success it renders the
     * target's detail, logs each member's cid, uid and name, and then gives the view the full
     * list. On failure it only logs.
     */
    private void renderMemberInfo() {
        WeaverIMClient imClient = WeaverIMClient.getInstance();
        compositeCallbackWrapper.add(imClient.getUserInfo(CallService.memberList, new ResultCallback<List<UserDetail>>() {
            @Override
            public void onSuccess(List<UserDetail> details1) {
                AppLog.e("sw101","顶部列表111："+CallService.memberList+"\n"+details1);
                StringBuilder sb = new StringBuilder("renderMemberInfo member list: [\n");
                for (UserDetail detail : details1) {
                    User user = detail.getUser();
                    if(user.equals(targetUser)) {
                        mCallView.renderTargetInfo(detail);
                    }
                    sb.append("{cid|uid: ")
                            .append(user.getCid())
                            .append("|")
                            .append(user.getUid())
                            .append(", name: ")
                            .append(detail.getName())
                            .append("}\n");
                }
                sb.append("]");
                ChatLogger.log(sb.toString());
                mCallView.renderMemberDetail(details1);
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                AppLog.e("sw101","顶部列表1请求失败："+"\n"+errorMsg.getErrorMsg());
            }
        }));
    }

    /**
     * Reads only the local cache. When the user is not cached, department and position stay
     * unrendered, and nothing is fetched.
     */
    private void renderTargetExtraInfo(User user) {
        UserInfo info = AppCache.getCachedUserDetail(user.getCid(), user.getUid());
        AppLog.e("sw101","renderTargetUser11"+info);
        if(info != null) {
            mCallView.renderTargetCompany(info.getDepartment());
            mCallView.renderTargetPosition(info.getPosition());
        }
    }

    private void renderAudioRoute(int routing) {
        mCallView.onAudioRouteChanged(routing);
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回
    }

    /**
     * Called once per connection. From then on the service drives the screen through
     * mVideoChatListener.
     */
    private void onVideoChatServiceConnected() {
        try {
            if (mVideoChatHandler != null) {
                mVideoChatHandler.setVideoChatListener(mVideoChatListener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    /**
     * Clears the listener, so the service stops calling into an activity that is being destroyed.
     */
    private void onVideoChatServiceDisconnected() {
        try {
            if (mVideoChatHandler != null) {
                mVideoChatHandler.setVideoChatListener(null);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }



    /**
     * Video calls wait for onSingleTapConfirmed, which fires only when no second tap follows, so a
     * double tap can disable video instead of minimizing. Returning true from onTouch consumes
     * every event, so the view gets no normal click handling.
     */
    private void addGestureDetector(View v) {
        GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // An audio call has no video for a double tap to disable, so a tap minimizes at once.
                if (mCallType != 2) {
                    minimize(null);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mCallType == 2) {
                    minimize(null);
                }
                return true;
            }

            // Disables video in the service when bound, and on the view in any case.
            @Override
            public boolean onDoubleTap(MotionEvent e) {

                try {
                    if(mVideoChatHandler != null) {
                        mVideoChatHandler.disableVideo();
                    }
                } catch (RemoteException remoteException) {
                    remoteException.printStackTrace();
                }
                mCallView.onVideoDisable();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }
        };
        final GestureDetector gestureDetector = new GestureDetector(this, simpleOnGestureListener);
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * A null view marks the gesture path. Without overlay permission it broadcasts the permission
     * request, while a button click just returns. With permission, the service minimizes the call
     * and the activity finishes.
     */
    public void minimize(android.view.View view) {

        if(!Settings.canDrawOverlays(this)){
            if(view==null){
                Intent intent=new Intent(ACTION_LACK_OVERLAY_PERMISSION);
                WeaverIM.sendPermissionBroadcast(this, intent);
            }
            return;
        }

        try {
            if (mVideoChatHandler != null) {
                mVideoChatHandler.minimize();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        finish();

    }

    /**
     * Picks members through the CallKitService implementation found by the loader, then checks
     * them against the limit (5). Members already in the call are dropped before the request. For
     * example, in a single call with B, picking [B, C] sends only [C]. Nothing happens when no
     * implementation is loaded or the picker is cancelled.
     */
    public void addAvChatMember(final View v) {
        CallKitService callKitService = EmobileServiceLoader.load(CallKitService.class);
        if (callKitService != null) {
            callKitService.getCallMember(this, mCallType, new Provider<List<User>>() {
                @Override
                public void onReturn(final List<User> list) {
                    ChatLimitManager.getInstance().checkChatLimit(CallActivity.this, false, 5, list, new Callback<ArrayList<User>>() {
                        @Override
                        public void onCallback(ArrayList<User> checkedMembers) {
                            // The picker and the limit check are asynchronous, so the activity may
                            // already be closing when the result arrives.
                            if (isFinishing() || isDestroyed()) {
                                return;
                            }
                            if (!multiUser) {

                                List<User> selectedList = new ArrayList<>();
                                for (User user : checkedMembers) {
                                    for (User user1 : CallService.memberList) {
                                        if (MeetingHelper.isCurrentUser(user, user1)) {
                                            selectedList.add(user);
                                        }
                                    }
                                }
                                checkedMembers.removeAll(selectedList);
                            }else {

                               // A video meeting checks against MeetingHelper.memberViewList, the
                               // members shown on screen. Every other case checks against
                               // CallService.memberList.
                               if(mCallType==2){

                                   List<User> selectedList = new ArrayList<>();
                                   for (User user : checkedMembers) {
                                       for (MemberInfo user1 : MeetingHelper.memberViewList) {
                                           if (MeetingHelper.isCurrentUser(user1,user)) {
                                               selectedList.add(user);
                                           }
                                       }
                                   }
                                   checkedMembers.removeAll(selectedList);

                               }else {
                                   List<User> selectedList = new ArrayList<>();
                                   for (User user : checkedMembers) {
                                       for (User user1 : CallService.memberList) {
                                           if (MeetingHelper.isCurrentUser(user1,user)) {
                                               selectedList.add(user);
                                           }
                                       }
                                   }
                                   checkedMembers.removeAll(selectedList);

                               }


                            }


                            // Runs before the request, so a single call that grows has the starter
                            // as host and session type "2" by the time the members are added.
                            if (!multiUser) {
                                // 多人通话, 发起者为host
                                mLaunchParams.host = mLaunchParams.starter;
                                //单聊会话类型改成多聊
                                mLaunchParams.sessionType = "2";
                            }

                            AppLog.e("sw10","onreturngetCallMember22:"+checkedMembers.toString());
                            addChatMembers(checkedMembers);
                        }
                    });
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    public void onTopBtnClick(View v) {
        switchAudioChat();
    }

    /**
     * A single call becomes an audio call, updating the view first and the service second. In a
     * meeting the service switch is requested too, but this user's camera is only closed on the
     * view and marked closed in the launch params.
     */
    private void switchAudioChat() {
        if (!multiUser) {
            mCallType = 1;
            mCallView.onSwitchAudioCall();
            try {
                if(mVideoChatHandler != null) {
                    mVideoChatHandler.switchAudioCall();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            try {
                mLaunchParams.isCameraCLose=true;
                if(mVideoChatHandler != null) {
                    mVideoChatHandler.switchAudioCall();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            closeOrOpenCamera(true);
        }
    }

    /**
     * Status 2: the left button hangs up. Status 3: a single video call switches to audio, and any
     * other connected call toggles mute through the service and the view. Any other status is
     * ignored.
     */
    public void onLeftBtnClicked(View v) {
        if (status == 2) {
            hangOut();
        } else if (status == 3) {
            if (mCallType == 2 && !multiUser) { // 单聊视频 切换为语音
                switchAudioChat();
            }
            //切换成音频 或 是多人那么只切换静音
            else {
                mLaunchParams.mute = !mLaunchParams.mute;
                try {
                    if (mVideoChatHandler != null) {
                        mVideoChatHandler.mute(mLaunchParams.mute);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mCallView.onLeftBtnClicked(mLaunchParams.mute);
            }
        }
    }

    public void onCenterBtnClicked(View v) {
        hangOut();
    }

    /**
     * The host of a meeting gets the end-or-leave menu. Everyone else gets the confirmation
     * dialog.
     */
    public void onCallEndClick(View v) {
        String callType = LanguageUtil.getTextFromId("159949", "语音通话");
        if (mCallType == 2) {
            callType = LanguageUtil.getTextFromId("41837", "视频通话");
        }
        if (multiUser && MeetingHelper.isHost()) {
            showOperationMenuEndCall();
        }else {
            showCallEndDialog(callType);
        }
    }

    public void onCallMoreClick(View v) {

        showOperationMenuCLickMore(this, MeetingHelper.videoOperationMoreList);

    }
    /**
     * The item labels double as toggle state. Each click compares the current text with a
     * localized string, swaps it, and sends the matching service message. The list passed in is
     * modified in place, so the label survives until the menu is opened again. For example, item 1
     * showing the text for key 160000 becomes key 160018's text and sends mute-all.
     */
    public void showOperationMenuCLickMore(Context context, ArrayList<String> list) {

        EMobileDialog emDialog = new EMobileDialog(context, 8);
        // 截图安全锁开关: 1开启，其他关闭
        if("1".equals(Config.and_screenshot)){
            emDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        emDialog.setListData(list)
                .setTitleText("")
                .setListItemSize(16)
                .setListItemGravity(Gravity.CENTER)
                .showConfirmButton(false)
                .setOnClickItemListener(new EMobileDialog.OnClickItemListener() {
                    @Override
                    public void onClick(int position, String content) {
                        if (position == 0) {// 免提
                            if (list.get(0).equals(LanguageUtil.getTextFromId("160001", "关闭免提"))){
                                list.set(0,LanguageUtil.getTextFromId("159995", "免提"));
                            }else {
                                list.set(0,LanguageUtil.getTextFromId("160001", "关闭免提"));
                            }

                            handsFree();

                        } else if (position == 1) {// 全员静音/取消全员静音
                            if (list.get(1).equals(LanguageUtil.getTextFromId("160000", "全员静音"))) {
                                list.set(1, LanguageUtil.getTextFromId("160018", "取消全员静音"));
                                CallService.sendHostMuteAllMsg(mLaunchParams.channelId);
                            } else {
                                list.set(1, LanguageUtil.getTextFromId("160000", "全员静音"));
                                CallService.getInstance().sendHostcancelMuteAll(mLaunchParams.channelId);
                            }

                        } else if (position == 2) {// 全员关闭/开启摄像头
                            if (list.get(2).equals(LanguageUtil.getTextFromId("160011", "全员关闭摄像头"))) {
                                list.set(2, LanguageUtil.getTextFromId("160010", "全员开启摄像头"));
                                CallService.sendHostcloseCameraAll(mLaunchParams.channelId);
                            } else {
                                list.set(2, LanguageUtil.getTextFromId("160011", "全员关闭摄像头"));
                                CallService.sendHostcancelCloseCameraAll(mLaunchParams.channelId);
                            }
                        }
                    }
                })
                .show();
    }
    /**
     * 展示操作菜单
     */
    public void showOperationMenuEndCall() {
        if (status == 1) {
            AppToast.toastShort(LanguageUtil.getTextFromId("54977", "已取消"));
            hangOut();

        } else {
            ArrayList<String> list = new ArrayList<String>() {
                {
                    add(0, LanguageUtil.getTextFromId("160008", "结束通话"));
                    add(1, LanguageUtil.getTextFromId("160009", "离开通话"));
                }
            };

            EMobileDialog emDialog = new EMobileDialog(this, 8);
            // 截图安全锁开关: 1开启，其他关闭
            if("1".equals(Config.and_screenshot)){
                emDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }

            emDialog.setListData(list)
                    .setTitleText("")
                    .setListItemSize(16)
                    .setListItemGravity(Gravity.CENTER)
                    .showConfirmButton(false)
                    .setOnClickItemListener(new EMobileDialog.OnClickItemListener() {
                        @Override
                        public void onClick(int position, String content) {
                            if (position == 0) {
                                showCallEndDialog("通话");
                            } else if (position == 1) {
                                // 离开通话
                                if (MeetingHelper.isHost()) {
                                    AppToast.toastShort(LanguageUtil.getTextFromId("160024", "需转让主持人才可离开通话"));
                                } else {
                                    hangOut();
                                }

                            }
                        }
                    })
                    .show();
        }
    }
    /**
     * A meeting participant who is not host gets leave wording. Everyone else gets end wording. At
     * status 1 the call ends at once without a dialog. On confirm, a host in a meeting first sends
     * the end-meeting message so all members are ended, then hangs up.
     */
    public void showCallEndDialog(String callType) {
        String content = LanguageUtil.getTextFromId("236009", "确定结束当前通话?");
        String title = LanguageUtil.getTextFromId("236011", "结束通话?");
        if (multiUser && !MeetingHelper.isHost()) {
            content = LanguageUtil.getTextFromId("236010", "确定离开当前通话?");
            title = LanguageUtil.getTextFromId("236012", "离开通话?");
        }
        if (status == 1) {
            AppToast.toastShort(LanguageUtil.getTextFromId("54977", "已取消"));
            hangOut();
        } else {
            new EMobileDialog(this, 0)
                    .setTitleText(title)
                    .setContentText(content)
                    .showConfirmButton(true)
                    .showCancelButton(true)
                    .setCancelText(LanguageUtil.getTextFromId("40290", "取消"))
                    .setConfirmText(LanguageUtil.getTextFromId("40289", "确认"))
                    .setCancelClickListener(new EMobileDialog.OnDialogCancelListener() {
                        @Override
                        public void onClick(EMobileDialog dialog, boolean isCancel) {
                            dialog.dismiss();
                        }
                    })
                    .showConfirmButton(true)
                    .setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {
                        @Override
                        public void onClick(EMobileDialog dialog) {
                            dialog.dismiss();
                            if (MeetingHelper.isHost() && multiUser){
                                CallService.getInstance().sendHostEndMeeting();
                            }
                            hangOut();

                        }
                    })
                    .show();
        }
    }

    /**
     * Shown when the host asks this user to unmute. Declining leaves mute unchanged, and agreeing
     * unmutes the view and the local audio stream.
     */
    public void showOpenMicDialog() {
        AppLog.e("sw10", "showOpenMicDialog");

        new EMobileDialog(this, 0)
                .setTitleText(LanguageUtil.getTextFromId("56799", "温馨提示"))
                .setContentText(LanguageUtil.getTextFromId("160044", "主持人邀请你开启麦克风，是否同意？"))
                .showConfirmButton(true)
                .showCancelButton(true)
                .setCancelText(LanguageUtil.getUpperFirstInEn("160046", "不同意"))
                .setConfirmText(LanguageUtil.getUpperFirstInEn("54951", "同意"))
                .setCancelClickListener(new EMobileDialog.OnDialogCancelListener() {
                    @Override
                    public void onClick(EMobileDialog dialog, boolean isCancel) {
                        dialog.dismiss();
                    }
                }).setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(EMobileDialog dialog) {
                        dialog.dismiss();

                        muteMeView(false);

                    }
                }).show();
    }

    /**
     * Declining keeps the camera closed. Agreeing updates the view first and then asks the service
     * to open the camera.
     */
    public void showOpenCameraDialog() {
        AppLog.e("sw10", "showOpenCameraDialog");

        new EMobileDialog(this, 0)
                .setTitleText(LanguageUtil.getTextFromId("56799", "温馨提示"))
                .setContentText(LanguageUtil.getTextFromId("160043", "主持人邀请你开启摄像头，是否同意？"))
                .showConfirmButton(true)
                .showCancelButton(true)
                .setCancelText(LanguageUtil.getUpperFirstInEn("160046", "不同意"))
                .setConfirmText(LanguageUtil.getUpperFirstInEn("54951", "同意"))
                .setCancelClickListener(new EMobileDialog.OnDialogCancelListener() {
                    @Override
                    public void onClick(EMobileDialog dialog, boolean isCancel) {
                        dialog.dismiss();
                    }
                }).setConfirmClickListener(new EMobileDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(EMobileDialog dialog) {
                        dialog.dismiss();
                        mCallView.onCameraCloseClicked(false);
                        if (mVideoChatHandler != null) {
                            try {
                                mVideoChatHandler.closeOrOpenCamera(false);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).show();
    }
    /**
     * Records the state in the launch params. The RTC engine's local audio stream is muted only
     * when the video call type is the one isVideoCallTypeSW checks for.
     */
    public void muteRtcEngine(boolean isMute){
        mLaunchParams.mute = isMute;
        if (VideoCallUtil.getInstance().isVideoCallTypeSW()) {
            CallService.mRtcEngine.muteLocalAudioStream(isMute);
        }
    }


    public void onCallHandsfreeClick(View v) {
        handsFree();

    }

    /**
     * Acts only at status 3. It flips the shared mute-all flag, sends the matching host message,
     * and updates the view only in a meeting.
     */
    public void onCallAllMuteClick(View v) {
        if (status == 3) {
            MeetingHelper.isClickMuteAll = !MeetingHelper.isClickMuteAll;
            if (MeetingHelper.isClickMuteAll) {
                CallService.sendHostMuteAllMsg(mLaunchParams.channelId);

            } else {
                CallService.getInstance().sendHostcancelMuteAll(mLaunchParams.channelId);
            }
            if (multiUser)
                mCallView.onMuteAllClicked(MeetingHelper.isClickMuteAll);
        }
    }


    /**
     * Flips the launch-param and shared handsfree flags separately, then sends the launch-param
     * value to the service and the view.
     */
    public void handsFree() {
        AppLog.e("sw10", "onCallHandsfreeClick--");
        mLaunchParams.handsfree = !mLaunchParams.handsfree;
        MeetingHelper.isHandsfree= !MeetingHelper.isHandsfree;
        try {
            if (mVideoChatHandler != null) {
                mVideoChatHandler.handsfree(mLaunchParams.handsfree);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCallView.onHandsFreeClicked(mLaunchParams.handsfree);
    }

    /**
     * Closing only updates the view. Opening needs the user's consent through
     * showOpenCameraDialog.
     */
    public void closeOrOpenCamera(boolean isClose){
        if(isClose){
            mCallView.onCameraCloseClicked(isClose);
        }else {
            showOpenCameraDialog();
        }

    }

    /**
     * The view is updated before the service call, and a RemoteException does not undo the view
     * state.
     */
    public void switchCamera() {
        cameraSwitched = !cameraSwitched;
        mCallView.onCameraSwitchClicked(cameraSwitched);
        if(mVideoChatHandler != null) {
            try {
                mVideoChatHandler.switchCamera();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Flips both the launch-param and the shared camera flags. closeOrOpenCamera() then applies
     * the shared one.
     */
    public void onCallCameraClose(View v) {

        mLaunchParams.isCameraCLose = !mLaunchParams.isCameraCLose;
        MeetingHelper.isCameraClose = !MeetingHelper.isCameraClose;

        closeOrOpenCamera();
    }

    /**
     * Sends MeetingHelper.isCameraClose to the service and the view, so both follow the shared
     * flag rather than the launch params.
     */
    public void closeOrOpenCamera(){
        try {
            if (mVideoChatHandler != null) {
                mVideoChatHandler.closeOrOpenCamera(MeetingHelper.isCameraClose);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCallView.onCameraCloseClicked(MeetingHelper.isCameraClose);

    }

    public void onCallCameraSwitch(View v) {
        switchCamera();
    }

    public void onCallMuteClick(View v) {
        mute();

    }

    /**
     * Flips both mute flags, sends the launch-param value to the service, and then mirrors that
     * value on the view and the local audio stream.
     */
    public void mute(){
        AppLog.e("sw10", "public void mute:"+mLaunchParams.mute);
        mLaunchParams.mute = !mLaunchParams.mute;
        MeetingHelper.isMute= !MeetingHelper.isMute;
        try {
            if (mVideoChatHandler != null) {
                mVideoChatHandler.mute(mLaunchParams.mute);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        muteMeView(mLaunchParams.mute);
    }

    /**
     * Updates the view and the local RTC stream but does not call the service.
     */
    public void muteMeView(boolean isMute){
        mCallView.onMuteClicked(isMute);
        muteRtcEngine(isMute);

    }



    /**
     * A call type other than TYPE_VIDEO_CALL_REMOTE cannot take the call, so the user gets a toast
     * and the call is hung up instead of accepted. Otherwise the service accepts, and the view is
     * updated whether or not the service is bound.
     */
    public void doAcceptCall() {
        final int callType = VideoCallUtil.getInstance().getVideoCallType();
        VideoCallUtil.getInstance();
        if (callType != VideoCallUtil.TYPE_VIDEO_CALL_REMOTE){
            AppToast.toastShort(LanguageUtil.getTextFromId("272381", "音视频版本不一致，暂不支持此次通话"));
            hangOut();
            return;
        }
        if(mVideoChatHandler != null) {
            try {
                mVideoChatHandler.acceptInvitation();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        mCallView.onAcceptInvitation();
    }

    /**
     * Status 2 accepts. At status 3, an audio call toggles handsfree and a video call switches the
     * camera. Any exception is caught so a failing click never crashes the screen.
     */
    public void onRightBtnClicked(View v) {
        try{

            if (status == 2) {
                doAcceptCall();
            } else if (status == 3) {
                AppLog.e("sw10", "onRightBtnClicked--CONNECTED");
                if (mCallType == 1) {
                    mLaunchParams.handsfree = !mLaunchParams.handsfree;
                    try {
                        if (mVideoChatHandler != null) {
                            mVideoChatHandler.handsfree(mLaunchParams.handsfree);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mCallView.onRightBtnClicked(mLaunchParams.handsfree);

                } else if (mCallType == 2) {
                    cameraSwitched = !cameraSwitched;
                    mCallView.onRightBtnClicked(cameraSwitched);
                    if(mVideoChatHandler != null) {
                        mVideoChatHandler.switchCamera(); // 切换摄像头
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Asks the service to finish the chat. The activity closes later, through finishDelayed on the
     * chat-finished callback or on status 4.
     */
    private void hangOut() {
        AppLog.e("sw10", "hangOut11");
        try {
            if(mVideoChatHandler != null) {
                mVideoChatHandler.finishChat();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLog.e("sw10","onActivityResult+++"+resultCode);
    }

    /**
     * Only sends the request. The screen changes only when the listener's onAddChatMembers or
     * onUserJoined arrives.
     */
    private void addChatMembers(List<User> friendList) {
        AppLog.e("sw10", "addChatMembers:"+friendList.toString());
        try {
            if(mVideoChatHandler != null) {
                mVideoChatHandler.addChatMembers(friendList);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * A single call is first turned into a voice or video meeting, and that result is passed on,
     * so the view knows whether it must switch layouts. Details for the new members are then
     * fetched, and the target's detail is rendered on the way. Errors are ignored.
     */
    private void onAddChatMembers(List<User> members) {
        AppLog.e("sw101", "void onAddChatMembers(L::"+members.toString());

        boolean isChangeMeeting = false;
        if(!multiUser) {
            if(mCallType == 1) {
                isChangeMeeting = true;
                changeVoiceMeeting();
            } else {
                isChangeMeeting = true;
                changeVideoMeeting();
            }
        }

        final boolean finalIsChangeMeeting = isChangeMeeting;
        compositeCallbackWrapper.add(WeaverIMClient.getInstance().getUserInfo(members, new ResultCallback<List<UserDetail>>() {
            @Override
            public void onSuccess(List<UserDetail> details) {
                StringBuilder sb = new StringBuilder("on add new members: [\n");
                for (UserDetail detail : details) {
                    User user = detail.getUser();
                    if(user.equals(targetUser)) {
                        mCallView.renderTargetInfo(detail);
                    }
                    sb.append("{cid|uid: ")
                            .append(user.getCid())
                            .append("|")
                            .append(user.getUid())
                            .append(", name: ")
                            .append(detail.getName())
                            .append("}\n");
                }
                AppLog.e("sw10","afterAddChatMembers11\n"+MeetingHelper.memberViewList.toString());

                mCallView.afterAddChatMembers(details, finalIsChangeMeeting);
            }

            @Override
            public void onError(ErrorMsg errorMsg) {

            }
        }));
    }
    /**
     * Makes the starter host in both the launch params and MeetingHelper, marks the call
     * multi-user, and builds a new call view from the updated params before telling the service.
     */
    public void changeVoiceMeeting() {

        mLaunchParams.host = MeetingHelper.Host = mLaunchParams.starter;
        mLaunchParams.multiUser = true;
        multiUser = true;
        mLaunchParams.memberList = CallService.memberList;
        mCallView = AbstractCallView.createCallView(this, mLaunchParams);
        try {
            if(mVideoChatHandler != null)
                mVideoChatHandler.changeMeeting();
        } catch (RemoteException e) {
            e.printStackTrace();;
        }
    }
    /**
     * Seeds MeetingHelper.memberViewList with every current member and its display name, with an
     * empty third value. It keeps the existing view and then tells the service.
     */
    public void changeVideoMeeting() {
        for (User currentUser : CallService.memberList) {
            MeetingHelper.memberViewList.add(new MemberInfo(currentUser, MeetingHelper.getUserName(currentUser), ""));
        }
        mLaunchParams.host = MeetingHelper.Host = mLaunchParams.starter;
        mLaunchParams.multiUser = true;
        multiUser = true;
        mLaunchParams.memberList = CallService.memberList;

        try {
            if(mVideoChatHandler != null)
                mVideoChatHandler.changeMeeting();
        } catch (RemoteException e) {
            e.printStackTrace();;
        }
    }
    /**
     * Finishes the activity 2000 ms later, so the final state stays visible. Later calls do
     * nothing once finishRunnable is set.
     */
    private void finishDelayed() {
        if(finishRunnable == null) {
            finishRunnable = new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            };
            mHandler.postDelayed(finishRunnable, 2000);
        }
    }
    /**
     * Inner, non-static receiver, so it can open the permission dialog on this activity. It
     * ignores every action except ACTION_LACK_OVERLAY_PERMISSION.
     */
    public class MyBroadcastreceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_LACK_OVERLAY_PERMISSION.equals(intent.getAction())) {
                AppLog.e("sw10","收到广播：ACTION_LACK_OVERLAY_PERMISSION");
                showLackOverLayPermission();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if(mVideoChatHandler != null) {
                mVideoChatHandler.setVideoChatListener(null);
            }
            if(CallSoundService.getInstance() != null) {
                CallSoundService.getInstance().stopService();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        compositeCallbackWrapper.cancelAll();
        onVideoChatServiceDisconnected();
        unbindService(mServiceConnection);

        if(myBroadcastreceiver!=null){
            unregisterReceiver(myBroadcastreceiver);
        }


    }



}
