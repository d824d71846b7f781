/*
 * Base of the call screen's content, driven by CallActivity. createCallView builds a
 * MultiUserCallViewVideo, makes its layout the activity content, binds the views with initViews
 * and draws the panel for state 0, in which no button group is visible. Each onCallStateChanged
 * then stores the state and redraws through refreshControlPanel, while most event and click
 * methods only flip a button's selection or show a tip. The video methods are empty hooks here;
 * switchVideo and showUserIn send a user to setupLocalVideo or setupRemoteVideo depending on
 * whether it is MeetingHelper.Me, and a container's tag holds the User it currently shows.
 */
package com.zalmevel.app.callkit.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevel.app.callkit.R;
import com.zalmevel.app.callkit.model.LaunchParams;
import com.zalmevel.app.callkit.model.UserVolumeInfo;
import com.zalmevel.app.callkit.utils.ChatLogger;
import com.zalmevel.app.callkit.utils.MeetingHelper;
import com.zalmevel.app.imkit.widget.avatar.UserInfoRenderTask;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.utils.DateTimeUtils;
import com.zalmevel.app.imlib.model.UserDetail;
import com.zalmevel.app.util.language.LanguageUtil;

import java.util.List;

/**
 * The content of the call screen: it sets the activity's layout, shows who is called, the call
 * state and duration, the buttons for the state (calling out: hang up; ringing: reject/accept;
 * connected: mute, speaker, camera, end, host tools) and hosts the video views. CallActivity
 * forwards the service's events and the user's taps to it; subclasses render the media.
 * Call states: 1 calling out, 2 ringing, 3 connected, 4 finished.
 */
public abstract class AbstractCallView {
    protected final Activity mActivity;
    protected final LaunchParams mLaunchParams;
    protected boolean multiUser;
    /**
     * 1 is audio and 2 video as the code tests it; onSwitchAudioCall lowers it to 1.
     */
    protected int mCallType;
    /** Last call state shown; 0 before the service reported one. */
    protected int status;
    /**
     * Read from MeetingHelper.Me when the view is built, so a later refreshMe does not change it.
     */
    protected User me;

    protected FrameLayout bgVideoContainer;
    protected View bgVideoMask;
    protected View chatTargetInfoView;
    protected View topBtnLayout;
    protected TextView tvTip;
    protected SurfaceView mLocalView;
    protected ViewGroup localViewContainer;

    private ImageView ivTargetAvatar;
    private TextView tvTargetName;
    private TextView tvTargetCompany;
    private TextView tvTargetPosition;
    private TextView tvWaiting;
    private TextView tvCallTime;
    private View leftBtnLayout;
    private View centerBtnLayout;
    private View rightBtnLayout;
    private View connectedPanel;
    private View btnMute;
    private View btnHandsfree;
    private View btnCameraClose;
    private View btnCameraSwitch;
    private View btnAllMute;
    private View btnMore;
    private TextView tvAllMute;

    AbstractCallView(Activity activity, LaunchParams launchParams) {
        mActivity = activity;
        mLaunchParams = launchParams;
        multiUser = launchParams.multiUser;
        mCallType = launchParams.callType;
        me = MeetingHelper.Me;
    }

    /**
     * Builds the view for the call and makes its layout the activity's content.
     */
    public static AbstractCallView createCallView(Activity activity, LaunchParams launchParams) {
        // Always the group video view whatever the launch parameters say; the call type and
        // multiUser flag only change how it behaves.
        AbstractCallView view = new MultiUserCallViewVideo(activity, launchParams);
        // Order matters: the layout must be the content before initViews looks up its ids, and
        // refreshControlPanel needs the views initViews binds.
        view.mActivity.setContentView(view.getLayout());
        view.initViews();
        // status is still 0 here, so this hides every button group, the duration and the waiting
        // text until the first state arrives.
        view.refreshControlPanel();
        return view;
    }

    abstract int getLayout();

    /**
     * The cast is erased, so a view of the wrong type for an id throws ClassCastException at the
     * assignment in the caller, not here.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int id) {
        return (T) mActivity.findViewById(id);
    }

    protected void initViews() {
        bgVideoContainer = findViewById(R.id.bg_video_container);
        bgVideoMask = findViewById(R.id.bg_video_mask);
        chatTargetInfoView = findViewById(R.id.chat_target_info);
        topBtnLayout = findViewById(R.id.top_btn_layout);
        tvTip = findViewById(R.id.tv_tip);
        ivTargetAvatar = findViewById(R.id.iv_target_avatar);
        tvTargetName = findViewById(R.id.tv_target_name);
        tvTargetCompany = findViewById(R.id.tv_target_company);
        tvTargetPosition = findViewById(R.id.tv_target_position);
        tvWaiting = findViewById(R.id.tv_waiting_for_answer);
        tvCallTime = findViewById(R.id.tv_call_time);
        leftBtnLayout = findViewById(R.id.left_btn_layout);
        centerBtnLayout = findViewById(R.id.center_btn_layout);
        rightBtnLayout = findViewById(R.id.right_btn_layout);
        connectedPanel = findViewById(R.id.connected_control_layout);
        btnMute = findViewById(R.id.tv_video_bottom_mute);
        btnHandsfree = findViewById(R.id.tv_video_bottom_handsfree);
        btnCameraClose = findViewById(R.id.tv_video_bottom_camera_close);
        btnCameraSwitch = findViewById(R.id.tv_video_bottom_camera_switch);
        btnAllMute = findViewById(R.id.tv_video_bottom_all_mute);
        tvAllMute = findViewById(R.id.tv_video_bottom_all_mute);
        btnMore = findViewById(R.id.tv_video_bottom_more);

        tvTip.setVisibility(View.GONE);
        // A one-to-one call shows the first member other than the local user; a group call shows
        // the starter only when someone else started it, so the starter of a group call sees no
        // name here.
        if (!multiUser) {
            User target = getOneToOneTarget();
            if (target != null) {
                tvTargetName.setText(MeetingHelper.getUserName(target));
                UserInfoRenderTask.with(mActivity).render(target, ivTargetAvatar);
            }
        } else if (mLaunchParams.starter != null && !MeetingHelper.isOperationMe(mLaunchParams.starter)) {
            tvTargetName.setText(MeetingHelper.getUserName(mLaunchParams.starter));
            UserInfoRenderTask.with(mActivity).render(mLaunchParams.starter, ivTargetAvatar);
        }
        // The buttons start from the launch parameters' switches, not from MeetingHelper's flags.
        btnMute.setSelected(mLaunchParams.mute);
        btnHandsfree.setSelected(mLaunchParams.handsfree);
        btnCameraClose.setSelected(mLaunchParams.isCameraCLose);
    }

    /**
     * The first member-list entry that is not the local user, or null when the list is missing or
     * holds only the local user.
     */
    private User getOneToOneTarget() {
        if (mLaunchParams.memberList == null) {
            return null;
        }
        for (User user : mLaunchParams.memberList) {
            if (!MeetingHelper.isOperationMe(user)) {
                return user;
            }
        }
        return null;
    }

    /**
     * Shows the buttons and texts of the current state.
     */
    void refreshControlPanel() {
        // Per state: 1 shows only the centre group and the waiting text; 2 shows the left and
        // right groups with an invitation text chosen by call type; 3 shows the connected panel
        // and the duration; any other state hides them all.
        boolean video = mCallType == 2;
        leftBtnLayout.setVisibility(status == 2 ? View.VISIBLE : View.GONE);
        rightBtnLayout.setVisibility(status == 2 ? View.VISIBLE : View.GONE);
        centerBtnLayout.setVisibility(status == 1 ? View.VISIBLE : View.GONE);
        connectedPanel.setVisibility(status == 3 ? View.VISIBLE : View.GONE);
        tvCallTime.setVisibility(status == 3 ? View.VISIBLE : View.GONE);
        if (status == 1) {
            tvWaiting.setVisibility(View.VISIBLE);
            tvWaiting.setText(LanguageUtil.getTextFromId("236008", "正在等待对方接受邀请…"));
        } else if (status == 2) {
            tvWaiting.setVisibility(View.VISIBLE);
            tvWaiting.setText(video ? LanguageUtil.getTextFromId("159961", "邀请你加入视频通话...")
                    : LanguageUtil.getTextFromId("159960", "邀请你加入语音通话..."));
        } else {
            tvWaiting.setVisibility(View.GONE);
        }
        if (status == 3) {
            btnCameraClose.setVisibility(video ? View.VISIBLE : View.GONE);
            btnCameraSwitch.setVisibility(video ? View.VISIBLE : View.GONE);
            // Mute-all needs a group call hosted by the local user; the more button also needs
            // video.
            boolean hostTools = multiUser && MeetingHelper.isHost();
            btnAllMute.setVisibility(hostTools ? View.VISIBLE : View.GONE);
            btnMore.setVisibility(hostTools && video ? View.VISIBLE : View.GONE);
            // Only audio or one-to-one calls touch the target info here: hidden for a connected
            // one-to-one video call, shown otherwise; group video calls leave it as it is.
            if (!video || !multiUser) {
                // audio calls and one-to-one calls keep the person called in view
                chatTargetInfoView.setVisibility(video && status == 3 && !multiUser ? View.GONE : View.VISIBLE);
            }
        }
        if (status == 4) {
            connectedPanel.setVisibility(View.GONE);
        }
    }

    public void onCallStateChanged(int oldState, int state) {
        ChatLogger.log("call view state %d -> %d", oldState, state);
        // Stored before the redraw because refreshControlPanel reads the field.
        status = state;
        if (state == 3) {
            tvTip.setVisibility(View.GONE);
        } else if (state == 4 && tvTip.getVisibility() != View.VISIBLE) {
            showTip(LanguageUtil.getTextFromId("160029", "通话结束"));
        }
        refreshControlPanel();
    }

    protected void showTip(String text) {
        tvTip.setVisibility(View.VISIBLE);
        tvTip.setText(text);
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        ChatLogger.log("joined channel %s as %d", channel, uid);
        // a one-to-one video call shows the local camera full screen until the other side comes
        if (mCallType == 2 && !multiUser && bgVideoContainer != null && me.equals(bgVideoContainer.getTag())) {
            setupLocalVideo(bgVideoContainer);
        }
    }

    /** The time since the call connected, in milliseconds (CallService.timeCounting), shown as the mini window shows it. */
    public void onTimeFly(long timeInMillis) {
        tvCallTime.setText(DateTimeUtils.getDurationDisplay(timeInMillis));
    }

    public void renderTargetInfo(UserDetail detail) {
        if (detail == null) {
            return;
        }
        // Overrides the name and avatar initViews set, taking the avatar from the detail's user.
        tvTargetName.setText(detail.getName());
        UserInfoRenderTask.with(mActivity).render(detail.getUser(), ivTargetAvatar);
    }

    public void renderTargetCompany(String company) {
        tvTargetCompany.setText(company);
        // A null or empty company hides the row rather than leaving a blank line;
        // renderTargetPosition does the same.
        tvTargetCompany.setVisibility(TextUtils.isEmpty(company) ? View.GONE : View.VISIBLE);
    }

    public void renderTargetPosition(String position) {
        tvTargetPosition.setText(position);
        tvTargetPosition.setVisibility(TextUtils.isEmpty(position) ? View.GONE : View.VISIBLE);
    }

    public void renderMemberDetail(List<UserDetail> userDetails) {
    }

    public void afterAddChatMembers(List<UserDetail> data, boolean isSuccess) {
        ChatLogger.log("members added: %d, success: %b", data == null ? 0 : data.size(), isSuccess);
    }

    public void onAudioRouteChanged(int routing) {
        // speakerphone (3) and loudspeaker (4) count as hands-free
        btnHandsfree.setSelected(routing == 3 || routing == 4);
    }

    public void onAudioVolumeIndication(List<UserVolumeInfo> userVolumeInfoList) {
    }

    public void onLeftBtnClicked(boolean isMute) {
        btnMute.setSelected(isMute);
    }

    /**
     * One method serves two buttons: an audio call (1) toggles hands-free, any other type the
     * camera switch.
     */
    public void onRightBtnClicked(boolean selected) {
        if (mCallType == 1) {
            btnHandsfree.setSelected(selected);
        } else {
            btnCameraSwitch.setSelected(selected);
        }
    }

    public void onMuteClicked(boolean isMute) {
        btnMute.setSelected(isMute);
    }

    public void onHandsFreeClicked(boolean isHandsfree) {
        btnHandsfree.setSelected(isHandsfree);
    }

    public void onMuteAllClicked(boolean isMuteAll) {
        // The label names the action the next tap performs, so it reads "cancel" while everyone is
        // muted.
        tvAllMute.setText(isMuteAll ? LanguageUtil.getTextFromId("160018", "取消全员静音")
                : LanguageUtil.getTextFromId("160000", "全员静音"));
    }

    public void onCameraSwitchClicked(boolean switched) {
        btnCameraSwitch.setSelected(switched);
    }

    /**
     * Closing the camera takes the local video off the screen; opening puts it back.
     */
    public void onCameraCloseClicked(boolean isClose) {
        btnCameraClose.setSelected(isClose);
        if (localViewContainer == null) {
            return;
        }
        if (isClose) {
            removeSurfaceView(localViewContainer);
            // Only when the local video was full screen is the subclass asked to show the
            // camera-off state in the centre.
            if (localViewContainer == bgVideoContainer) {
                centerCameraClose(me);
            }
        } else {
            // Re-creates the local surface in the same container it was removed from.
            setupLocalVideo(localViewContainer);
        }
    }

    public void onVideoDisable() {
        if (localViewContainer != null) {
            removeSurfaceView(localViewContainer);
        }
        // The camera button is marked closed even when there was no local view to clear.
        btnCameraClose.setSelected(true);
    }

    public void onSwitchAudioCall() {
        // From here every mCallType == 2 check sees audio, so the redraw below hides the camera
        // buttons.
        mCallType = 1;
        removeAllRemoteVideo();
        if (localViewContainer != null) {
            removeSurfaceView(localViewContainer);
        }
        // Shown again because no video covers the person called any more.
        chatTargetInfoView.setVisibility(View.VISIBLE);
        refreshControlPanel();
    }

    public void onAcceptInvitation() {
        tvWaiting.setVisibility(View.VISIBLE);
        tvWaiting.setText(mActivity.getString(R.string.callkit_connecting));
    }

    public void onUserJoined(User user) {
        // In a group call this and the other per-member events below change nothing at this level.
        if (!multiUser) {
            tvTip.setVisibility(View.GONE);
        }
    }

    public void onUserLeft(User user) {
        if (!multiUser) {
            // Leaving and going offline show the same hung-up tip.
            showTip(mActivity.getString(R.string.callkit_peer_hung_up));
        }
    }

    public void onUserOffline(User user) {
        if (!multiUser) {
            showTip(mActivity.getString(R.string.callkit_peer_hung_up));
        }
    }

    public void onUserRefuse(User user) {
        if (!multiUser) {
            showTip(mActivity.getString(R.string.member_refuse));
        }
    }

    public void onUserTimeOut(User user) {
        if (!multiUser) {
            showTip(mActivity.getString(R.string.callkit_no_answer));
        }
    }

    public void onUserBusy(User user) {
        if (!multiUser) {
            showTip(LanguageUtil.getTextFromId("236769", "对方忙线中"));
        }
    }

    public void onStarterCancel() {
        showTip(mActivity.getString(R.string.callkit_starter_cancelled));
    }

    public void onOtherClientHandled() {
        showTip(mActivity.getString(R.string.callkit_handled_elsewhere));
    }

    public void onChatFinished() {
        showTip(LanguageUtil.getTextFromId("160029", "通话结束"));
    }

    public void onTransferHost(User user, boolean sendByLocal) {
        // Written for transfers started locally as well as remote ones; the tip appears only when
        // another member made the local user host.
        MeetingHelper.Host = user;
        if (!sendByLocal && MeetingHelper.isOperationMe(user)) {
            showTip(mActivity.getString(R.string.callkit_you_are_host));
        }
        // Redraws so the host tools appear or vanish with the new host.
        refreshControlPanel();
    }

    public void onFocusUser(User user) {
        ChatLogger.log("focus on %s", MeetingHelper.getUserName(user));
    }

    public void onLocalVideoStateChanged(int localVideoState, int error) {
        ChatLogger.log("local video state %d, error %d", localVideoState, error);
    }

    /**
     * A remote stream that stopped (state 0) takes that member's video off the screen.
     */
    public void onRemoteVideoStateChanged(User user, int state, int reason, int elapsed) {
        // Only the stopped state removes the view; frozen or failed streams keep it.
        if (state == 0 && user != null) {
            stopRemoteVideo(user);
        }
    }

    /**
     * Empty hook; the base class calls it from onRemoteVideoStateChanged, so an override decides
     * what a stopped stream removes.
     */
    public void stopRemoteVideo(User targetUser) {
    }

    public void changeVideoToCenter(User user) {
    }

    public void centerCameraClose(User user) {
    }

    public void addClickSwitchVideo() {
    }

    /**
     * At this level only the full-screen container is cleared.
     */
    public void removeAllRemoteVideo() {
        if (bgVideoContainer != null) {
            removeSurfaceView(bgVideoContainer);
        }
    }

    /**
     * Empty hook called by onJoinChannelSuccess, onCameraCloseClicked and showUserIn to draw the
     * local camera into a container.
     */
    void setupLocalVideo(ViewGroup container) {
    }

    public void setupRemoteVideo(User user, ViewGroup container) {
    }

    /**
     * Removes the video surfaces of a container (other children, like the name label, stay).
     */
    protected void removeSurfaceView(ViewGroup container) {
        // Walks backwards so a removal does not shift the indexes still to be visited.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            if (container.getChildAt(i) instanceof SurfaceView) {
                container.removeViewAt(i);
            }
        }
    }

    /**
     * In a one-to-one video call a tap on the small video swaps it with the full-screen one.
     */
    protected void setClickSwitchEvent(final User user, final ViewGroup container) {
        // Only one-to-one calls get the swap, and the full-screen container itself never gets a
        // listener.
        if (multiUser || container == null || container == bgVideoContainer) {
            return;
        }
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on each tap because after a swap the container shows a different user than
                // it was set up with; the captured user is used when the tag is not a User.
                Object tag = container.getTag();
                switchVideo(tag instanceof User ? (User) tag : user, container);
            }
        });
    }

    /**
     * Puts the user of the small container full screen and the full-screen user in the small one.
     */
    void switchVideo(User user, ViewGroup container) {
        // Swapping the full-screen container with itself is refused.
        if (bgVideoContainer == null || container == bgVideoContainer) {
            return;
        }
        Object bgTag = bgVideoContainer.getTag();
        User bgUser = bgTag instanceof User ? (User) bgTag : null;
        // The tapped user goes full screen first, then the user the full-screen tag held before
        // takes the small container.
        showUserIn(user, bgVideoContainer);
        if (bgUser != null) {
            showUserIn(bgUser, container);
        }
    }

    private void showUserIn(User user, ViewGroup container) {
        // The tag is set before rendering so later swaps and onJoinChannelSuccess can read who is
        // shown there.
        container.setTag(user);
        if (MeetingHelper.isOperationMe(user)) {
            setupLocalVideo(container);
        } else {
            setupRemoteVideo(user, container);
        }
    }
}
