/*
 * Runs the video call screen for both one-to-one and multi-member calls. It places local and
 * remote camera surfaces from the shared RTC engine into a full-screen center container, plus
 * either a small top-right container (one-to-one) or a horizontal member strip (multi-member).
 * Call-state, video-state and membership callbacks from the base view are overridden to move each
 * user's stream between these containers, or to show an avatar-and-name placeholder when a stream
 * isn't ready. State is shared through static fields in MeetingHelper and CallService and through
 * the center container's tag, which records who occupies the center and drives most routing
 * decisions.
 */
package com.zalmevel.app.callkit.view;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.app.callkit.CallService;
import com.zalmevel.app.callkit.R;
import com.zalmevel.app.callkit.model.LaunchParams;
import com.zalmevel.app.callkit.model.MemberInfo;
import com.zalmevel.app.callkit.model.UserVolumeInfo;
import com.zalmevel.app.callkit.utils.AgoraApi;
import com.zalmevel.app.callkit.utils.ChatLogger;
import com.zalmevel.app.callkit.utils.MeetingHelper;
import com.zalmevel.app.imkit.widget.avatar.UserInfoRenderTask;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.cache.AppCache;
import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.model.UserDetail;
import com.zalmevel.app.imlib.utils.ResourcesUtils;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.utils.VideoCallUtil;

import io.agora.rtc2.Constants;
import io.agora.rtc2.video.VideoCanvas;

import java.util.ArrayList;
import java.util.List;

public class MultiUserCallViewVideo extends AbstractCallView {

    /**
     * Static, so it outlives a single view instance. It is set when a remote stream starts playing
     * in one-to-one mode and read again on the 0 to 3 state transition to re-place that user's
     * video.
     */
    public static User targetUser;
    private RecyclerView recycler_video_meeting_view;
    private HorizontalScrollView hs_multi_remote_video_view_container;
    /**
     * Filled once in initViews with only the center container. It is iterated by
     * displayUserVolume.
     */
    private List<ViewGroup> containerList;
    private FrameLayout topRightVideoContainer;
    /**
     * The last detail list passed to renderMemberDetail in multi-user mode, kept so it can be
     * rendered again when the call reaches state 3.
     */
    private List<UserDetail> mDetailList;
    private View viewAddMember;
    private VideoMeetingViewAdapter videoMeetingViewAdapter;


    /**
     * The shared center user is reset to the host here, so the center container starts out
     * assigned to the host rather than to a user left over from an earlier call.
     */
    MultiUserCallViewVideo(Activity activity, LaunchParams launchParams) {
        super(activity, launchParams);
        MeetingHelper.currentCenterUser = MeetingHelper.Host;
    }

    @Override
    int getLayout() {
        return R.layout.activity_multi_user_call_video;
    }

    @Override
    protected void initViews() {
        super.initViews();
        AppLog.e("sw100", "activity_multi_user_call_video");
        recycler_video_meeting_view = findViewById(R.id.recycler_video_meeting_view);
        TextView tv_waiting_for_answer = findViewById(R.id.tv_waiting_for_answer);
        // An exception while finding or labeling these text views is only printed, so the
        // container and member setup below still runs.
        try {
            TextView tv_video_bottom_mute = findViewById(R.id.tv_video_bottom_mute);
            TextView tv_video_bottom_handsfree = findViewById(R.id.tv_video_bottom_handsfree);
            TextView tv_video_bottom_end = findViewById(R.id.tv_video_bottom_end);
            TextView tv_video_bottom_all_mute = findViewById(R.id.tv_video_bottom_all_mute);
            TextView tv_video_bottom_camera_close = findViewById(R.id.tv_video_bottom_camera_close);
            TextView tv_video_bottom_camera_switch = findViewById(R.id.tv_video_bottom_camera_switch);
            TextView tv_video_bottom_more = findViewById(R.id.tv_video_bottom_more);
            TextView top_btn_text = findViewById(R.id.top_btn_text);

            tv_waiting_for_answer.setText(LanguageUtil.getTextFromId("236008","正在等待对方接受邀请…"));
            tv_video_bottom_end.setText(LanguageUtil.getTextFromId("68038","结束"));
            tv_video_bottom_all_mute.setText(LanguageUtil.getTextFromId("160000","全员静音"));
            tv_video_bottom_camera_switch.setText(LanguageUtil.getTextFromId("160004","转换摄像头"));
            tv_video_bottom_more.setText(LanguageUtil.getTextFromId("40320","更多"));
            top_btn_text.setText(LanguageUtil.getTextFromId("159991","切到语音接听"));

        } catch (Exception exception) {
            exception.printStackTrace();

        }
        viewAddMember = findViewById(R.id.iv_add_member);

        containerList = new ArrayList<>();
        // The center container is the only entry. Top-right and strip views are never added here.
        containerList.add(bgVideoContainer);
        topRightVideoContainer = findViewById(R.id.top_right_video_container);
        // In multi-user mode the center is tagged with the host (set in the constructor), and the
        // shared member list is rebuilt from CallService.memberList with the local user left out,
        // each entry getting its status from AgoraApi. Clearing first keeps entries already in the
        // shared list from being duplicated.
        if (multiUser) {
            bgVideoContainer.setTag(MeetingHelper.currentCenterUser);
            topBtnLayout.setVisibility(View.VISIBLE);
            MeetingHelper.memberViewList.clear();
            List<User> memberList = CallService.memberList;
            for (User user : memberList) {
                if (!MeetingHelper.isOperationMe(user)) {
                    MemberInfo memberInfo = new MemberInfo(user, MeetingHelper.getUserName(user), null);
                    memberInfo.status = AgoraApi.getUserStatus(memberInfo);
                    MeetingHelper.memberViewList.add(memberInfo);
                }
            }
            initMemberViewAdapter();
        } else {
            // In one-to-one mode the center starts tagged as the local user, so local video
            // occupies the center until a remote stream is routed there.
            bgVideoContainer.setTag(me);

        }
        // This check runs after the multi-user branch, so it overrides the VISIBLE set there
        // whenever the SW video call type is off.
        if (!VideoCallUtil.getInstance().isVideoCallTypeSW()) {
            topBtnLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Replaces whatever the top-right container holds (including a video surface) with an avatar
     * placeholder for the given user. The name is filled in but left invisible. The container is
     * tagged with the user so later tag comparisons still know who sits there.
     */
    public void closeTopRightView(User user) {
        View topRightVideoView = LayoutInflater.from(mActivity).inflate(R.layout.view_video_meeting_topright, topRightVideoContainer, false);
        TextView tv_video_meeting_user_name_top_right = topRightVideoView.findViewById(R.id.tv_video_meeting_user_name);
        ImageView head = topRightVideoView.findViewById(R.id.iv_meeting_user_avater);
        UserInfoRenderTask.with(mActivity).render(user, head);
        tv_video_meeting_user_name_top_right.setTextColor(Color.WHITE);
        tv_video_meeting_user_name_top_right.setText(MeetingHelper.getUserName(user));
        tv_video_meeting_user_name_top_right.setVisibility(View.INVISIBLE);
        topRightVideoContainer.removeAllViews();

        topRightVideoContainer.addView(topRightVideoView);
        topRightVideoContainer.setTag(user);
    }

    /**
     * Runs the base panel refresh, then adjusts visibility by status and call type. In multi-user
     * mode the member strip is hidden in status 2 and shown in status 3. In one-to-one mode the
     * top button layout and center mask follow the call type in status 1.
     */
    @Override
    void refreshControlPanel() {
        super.refreshControlPanel();

        if (multiUser) {
            if (status == 1) {
                if (mCallType == 2) {
                    bgVideoMask.setVisibility(View.VISIBLE);
                } else {
                    bgVideoMask.setVisibility(View.INVISIBLE);
                }
            } else if (status == 2) {
                recycler_video_meeting_view.setVisibility(View.INVISIBLE);
            } else if (status == 3) {
                recycler_video_meeting_view.setVisibility(View.VISIBLE);
            }

        } else {
            if (status == 1) {
                if (mCallType == 2) {
                    topBtnLayout.setVisibility(View.VISIBLE);
                    bgVideoMask.setVisibility(View.VISIBLE);
                } else {
                    topBtnLayout.setVisibility(View.INVISIBLE);
                    bgVideoMask.setVisibility(View.INVISIBLE);
                }
            } else if (status == 2) {
                if (mCallType == 2) {
                    if (VideoCallUtil.getInstance().isVideoCallTypeSW()) {
                        // switch to audio call is only used for video call
                        topBtnLayout.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topBtnLayout.getLayoutParams();
                        // Passing 0 as the anchor removes the CENTER_HORIZONTAL rule, so the
                        // layout can be placed to the right of center_btn_layout instead of being
                        // centered at the same time.
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.center_btn_layout);
                        // The left margin is read from a dimension resource, so it scales with
                        // screen density instead of being a fixed pixel count.
                        layoutParams.leftMargin = mActivity.getResources()
                                .getDimensionPixelSize(R.dimen.control_bottom_horizontal_margin);
                        topBtnLayout.setLayoutParams(layoutParams);
                    }
                } else {
                    topBtnLayout.setVisibility(View.INVISIBLE);
                }
            } else if (status == 3) {
                // top-right view shows the smaller video next to the center video
                if (mCallType == 2) {
                    topRightVideoContainer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The add-member view is hidden in state 2 and shown in state 3. Other state values leave it
     * as it is.
     */
    @Override
    public void onCallStateChanged(int oldState, int state) {
        super.onCallStateChanged(oldState, state);
        AppLog.e("sw100", "222onCallStateChanged:" + oldState + state);
        if (state == 2) {
            viewAddMember.setVisibility(View.GONE);
        } else if (state == 3) {
            viewAddMember.setVisibility(View.VISIBLE);
        }
        if (multiUser) {
            // Details that arrived before the call connected are rendered again once state 3 is
            // reached from state 0 or 2.
            if ((oldState == 0 || oldState == 2) && state == 3) {

                if (mDetailList != null) {
                    renderMemberDetail(mDetailList);
                }
            }
            if (mCallType == 2) {
                // From state 0 in a multi-user video call, the host goes straight to the center if
                // the host's stream is already ready. A non-host then marks its own strip entry
                // with status 7.
                if (oldState == 0) {
                    //如果主播画面已就绪 则直接在中间页面显示主播画面
                    if (AgoraApi.isRemoteViewReady(MeetingHelper.Host)) {
                        setUpCenterView(MeetingHelper.Host);
                        if (!MeetingHelper.isHost()) {
                            MeetingHelper.notifyMemberStatus(videoMeetingViewAdapter, MeetingHelper.Me, 7);
                        }
                    }


                }
            }

        } else {
            if (mCallType == 2) {
                if (oldState == 0
                        && state == 3) {
                    ChatLogger.log("state 0->CONNECTED setup local video top right");
                    if (VideoCallUtil.getInstance().isVideoCallTypeSW() && targetUser != null) {
                        // The remote user takes whichever container the local user does not hold.
                        // Example: center tagged as me puts the remote in the top-right and keeps
                        // local video in the center. Any other tag gives the reverse.
                        if (me.equals((User) bgVideoContainer.getTag())) {

                            setupRemoteVideo(targetUser, topRightVideoContainer);
                            setupLocalVideo(bgVideoContainer);
                        } else {
                            setupRemoteVideo(targetUser, bgVideoContainer);
                            setupLocalVideo(topRightVideoContainer);
                        }
                    }
                }
            }
        }
    }

    /**
     * In multi-user mode only the CAPTURING state is handled. If the local user is the current
     * center, the target info view is hidden and local video is drawn in the center. Otherwise
     * only the strip entry is set to status 7.
     */
    @Override
    public void onLocalVideoStateChanged(int localVideoState, int error) {
        super.onLocalVideoStateChanged(localVideoState, error);
        AppLog.e("sww", "onLocalVideoStateChanged" + localVideoState);
        if (multiUser) {
            switch (localVideoState) {
                case Constants.LOCAL_VIDEO_STREAM_STATE_CAPTURING:
                    if (MeetingHelper.isCurrentUser(MeetingHelper.Me, MeetingHelper.currentCenterUser)) {
                        //展示视频通讯部分
                        chatTargetInfoView.setVisibility(View.GONE);
                        setUpCenterView(MeetingHelper.Me);
                    } else {
                        MeetingHelper.notifyMemberStatus(videoMeetingViewAdapter, MeetingHelper.Me, 7);
                    }

                    break;
            }
        } else {
            // In one-to-one mode local video is redrawn only in status 3. It goes to the center
            // when the center tag is the local user, and to the top-right otherwise.
            if (status == 3) {
                if (me.equals((User) bgVideoContainer.getTag())) {
                    AppLog.e("sww", "me.equals( (User) bgVideoContainer.getTag()");
                    setupLocalVideo(bgVideoContainer);
                } else {
                    setupLocalVideo(topRightVideoContainer);
                }
            }
        }
    }

    @Override
    public void onRemoteVideoStateChanged(User user, int state, int reason, int elapsed) {
        // The cached detail is only logged, so a null from the cache does not change the routing
        // below.
        UserInfo cachedUserDetail = AppCache.getCachedUserDetail(user.getCid(), user.getUid());
        AppLog.e("MultiUserCallViewVideo ", "onRemoteVideoStateChanged:" + cachedUserDetail);
        super.onRemoteVideoStateChanged(user, state, reason, elapsed);
        if (multiUser) {
            switch (state) {
                // Only the PLAYING state is routed. A multi-user stream goes to the center when
                // its user is the current center user, and otherwise only updates that member's
                // strip status.
                case Constants.REMOTE_VIDEO_STATE_PLAYING:
                    if (MeetingHelper.isCurrentUser(user, MeetingHelper.currentCenterUser)) {
                        chatTargetInfoView.setVisibility(View.GONE);
                        setUpCenterView(user);
                    } else {
                        MeetingHelper.notifyMemberStatus(videoMeetingViewAdapter, user, 7);
                    }

                    break;
            }
        } else {
            switch (state) {
                case Constants.REMOTE_VIDEO_STATE_PLAYING:
                    // One-to-one: the user who holds the center tag gets the center surface and
                    // local video moves to the top-right, or the other way round. The user is then
                    // kept in targetUser for the later re-placement on connect.
                    if (user.equals((User) bgVideoContainer.getTag())) {
                        setupRemoteVideo(user, bgVideoContainer);
                        setupLocalVideo(topRightVideoContainer);
                    } else {
                        setupRemoteVideo(user, topRightVideoContainer);
                        setupLocalVideo(bgVideoContainer);
                    }
                    targetUser = user;
                    break;
            }
        }
    }

    /**
     * The previous center user is read before setUpCenterView, because that call overwrites
     * currentCenterUser. Example: center is A and B is chosen, so B is marked 8, B is drawn in the
     * center, and A goes back to 7. Choosing A again marks A 8 and skips the reset.
     */
    @Override
    public void changeVideoToCenter(User user) {
        AppLog.e("sw10", "changeVideoToCenter");
        User center = MeetingHelper.currentCenterUser;

        MeetingHelper.notifyMemberStatus(videoMeetingViewAdapter, user, 8);
        setUpCenterView(user);
        if (!MeetingHelper.isCurrentUser(user, center)) {
            MeetingHelper.notifyMemberStatus(videoMeetingViewAdapter, center, 7);
        }
    }

    /**
     * Does nothing unless the SW video call type is on. The tag and the shared center user are
     * updated first, so callbacks that compare against them already see the new user. A fresh
     * SurfaceView replaces the old one and is bound to the engine with the user's cached uid.
     */
    public void setUpCenterView(User user) {
        if (VideoCallUtil.getInstance().isVideoCallTypeSW()) {
            ViewGroup container = bgVideoContainer;
            container.setTag(user);
            MeetingHelper.currentCenterUser = user;
            if (MeetingHelper.isOperationMe(user)) {
                // center user is me: render local video
                mLocalView = new SurfaceView(mActivity.getBaseContext());
                // The container here is always the center container, so this comparison is false
                // and the surface is not set as a media overlay.
                mLocalView.setZOrderMediaOverlay(container != bgVideoContainer);
                // The old surface is removed before the new one is added, so the container never
                // holds two video surfaces.
                removeSurfaceView(container);
                container.addView(mLocalView);
                int uid = AgoraApi.getCachedUid(me);
                CallService.mRtcEngine.setupLocalVideo(new VideoCanvas(mLocalView, VideoCanvas.RENDER_MODE_HIDDEN, uid));

            } else {
                // remote video
                SurfaceView surfaceView = new SurfaceView(mActivity.getBaseContext());
                surfaceView.setZOrderOnTop(container != bgVideoContainer);
                surfaceView.setZOrderMediaOverlay(container != bgVideoContainer);
                removeSurfaceView(container);
                container.addView(surfaceView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                int uid = AgoraApi.getCachedUid(user);
                CallService.mRtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            }
            // The name label is brought in front of the surface added just before it.
            displayName(user, container);
        }


    }

    private CallMemberCenterAdapter memberAdapter;
    /**
     * Inflated lazily from a ViewStub the first time status 2 is reached, then reused. A ViewStub
     * can be inflated only once, so this null check guards the second call.
     */
    private View groupChatInfoView;
    private View groupChatInfoViewConnected;

    private void switchMemberView() {
        // The target info view is made visible only in status 2. The visibility is changed only
        // when it differs from the current state.
        if ((status == 2) != chatTargetInfoView.isShown()) {
            chatTargetInfoView.setVisibility(status == 2 ? View.VISIBLE : View.GONE);
        }
        // only set when the info view is inflated for the first time
        View inflatedView = null;
        if (status == 2) {
            if (groupChatInfoView == null) {
                inflatedView = ((ViewStub) findViewById(R.id.view_group_audio_chat_info)).inflate();
                groupChatInfoView = inflatedView;
            }
        } else if (status == 1 || status == 3) {
            if (groupChatInfoView != null) {
                groupChatInfoView.setVisibility(View.GONE);
            }
        }
        // The invite text and member preview are set up only on the first inflation. Later calls
        // leave the earlier labels and adapter as they were.
        if (inflatedView != null) {
            TextView tvInviteInfo = inflatedView.findViewById(R.id.tv_invite_info);
            if (tvInviteInfo != null) {
                tvInviteInfo.setText(mCallType == 1 ? LanguageUtil.getTextFromId("159960", "邀请你加入语音通话...") : LanguageUtil.getTextFromId("159961", "邀请你加入视频通话..."));
            }

            if (VideoCallUtil.getInstance().isVideoCallTypeSW()) {
                TextView tvMemberWithCount = inflatedView.findViewById(R.id.tv_av_call_member_with_count);
                if (tvMemberWithCount != null) {
                    String leftTitle = mCallType == 1 ? LanguageUtil.getTextFromIdFormat("159958", "语音成员") : LanguageUtil.getTextFromIdFormat("159959", "视频成员");
                    // The count comes from the launch member list, not from the filtered strip
                    // list. With six launched members the title ends in the formatted count for
                    // six.
                    String titleRight = "(" + LanguageUtil.getTextFromIdFormat("144421", "%d人", mLaunchParams.memberList.size()) + ")";
                    tvMemberWithCount.setText(leftTitle + titleRight);
                }
                RecyclerView rvMemberListCenter = inflatedView.findViewById(R.id.rv_member_list_center);
                LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                rvMemberListCenter.setLayoutManager(layoutManager);
                List<MemberInfo> copy = new ArrayList<>();
                copy.addAll(MeetingHelper.memberViewList);
                // At most four members are previewed. Example: six entries give four members plus
                // an extra entry labeled with the "more" text, five items in all. Exactly four
                // entries give four items and no extra.
                List<MemberInfo> copy1 = copy.subList(0, Math.min(4, copy.size()));
                if (MeetingHelper.memberViewList.size() > 4) {
                    copy1.add(new MemberInfo(new User("1", "1"), LanguageUtil.getTextFromId("40320", "更多"), ""));
                }
                memberAdapter = new CallMemberCenterAdapter(status == 2, copy1);
                rvMemberListCenter.setAdapter(memberAdapter);
            } else {
                TextView tvMemberWithCount = inflatedView.findViewById(R.id.tv_av_call_member_with_count);
                tvMemberWithCount.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Only in multi-user mode. The list is cached first, then, for call type 1 or status 2, each
     * launch member is matched to its detail by equality.
     */
    @Override
    public void renderMemberDetail(List<UserDetail> userDetails) {
        AppLog.e("sw101", "public void renderMemberDetail" + userDetails.size());
        if (multiUser) {
            mDetailList = userDetails;
            if (mCallType == 1 || status == 2) {
                for (int i = 0; i < mLaunchParams.memberList.size(); i++) {
                    User losUser = mLaunchParams.memberList.get(i);
                    // In status 2 the starter of the call is skipped, so the starter's strip entry
                    // is not refreshed.
                    if (status == 2 && losUser.equals(mLaunchParams.starter)) {
                        // 跳过发起人
                        continue;
                    }
                    for (UserDetail userDetail : userDetails) {
                        User user = userDetail.getUser();
                        if (losUser.equals(user)) {

                            // A head_pic of zero or less gives a null avatar URL. A positive value
                            // is turned into a thumbnail URL together with the detail's system id.
                            MemberInfo memberInfo = new MemberInfo(losUser, userDetail.getName(), userDetail.getHead_pic() <= 0 ? null :
                                    WeaverIMClient.getFileUrlGenerator().getImageThumbnailUrl(userDetail.getHead_pic() + ""
                                            , WeaverIMClient.getSysIdParam(userDetail.getSysId())));
                            memberInfo.status = AgoraApi.getUserStatus(memberInfo);
                            // An existing entry is replaced only when an equal MemberInfo is
                            // already in the shared list. Detail for a member not yet in the list
                            // is dropped, not added.
                            int index = MeetingHelper.memberViewList.indexOf(memberInfo);
                            if (index >= 0) {
                                MeetingHelper.memberViewList.set(index, memberInfo);
                            }
                            break;
                        }
                    }
                }
            }
            // Runs on every multi-user call, even when the loop above was skipped.
            switchMemberView();
        }
    }

    @Override
    public void afterAddChatMembers(List<UserDetail> data, boolean isSuccess) {
        super.afterAddChatMembers(data, isSuccess);
        AppLog.e("sw10", "afterAddChatMembers\n" + MeetingHelper.memberViewList.toString());
        // On failure only the adapter is told to update its add-member state.
        if (!isSuccess) {
            MeetingHelper.notifyAddMember(videoMeetingViewAdapter);

        } else {
            // On success the one-to-one layout turns into the multi-member one: the top-right view
            // is hidden, the center returns to the host and the strip adapter is rebuilt.
            // multiUser is set only after onTransferHost, so code reached from that call still
            // sees one-to-one mode.
            topRightVideoContainer.setVisibility(View.GONE);
            //转到多人视频会议
            MeetingHelper.currentCenterUser = MeetingHelper.Host;
            initMemberViewAdapter();
            onTransferHost(MeetingHelper.Host, true);
            multiUser = true;
        }
    }
    /**
     * The old center user's status is reset to 7, the shared list is re-sorted and the strip
     * refreshed. The new host is moved to the center only if it matches an entry in the strip
     * list, which initViews builds without the local user.
     */
    @Override
    public void onTransferHost(User user, boolean sendByLocal) {
        super.onTransferHost(user, sendByLocal);

        MeetingHelper.notifyMemberStaus(MeetingHelper.currentCenterUser, 7);
        MeetingHelper.sortMemberViewList();
        if (videoMeetingViewAdapter != null) {
            videoMeetingViewAdapter.notifyDataSetChanged();
        }
        for (User user1 : MeetingHelper.memberViewList) {
            if (MeetingHelper.isCurrentUser(user, user1)) {
                AppLog.e("sw10", "super.onTransferHost:");
                changeVideoToCenter(user);
            }
        }

    }

    /**
     * Clears every child of both containers, placeholders included. The containers' tags are left
     * unchanged.
     */
    @Override
    public void removeAllRemoteVideo() {
        topRightVideoContainer.removeAllViews();
        bgVideoContainer.removeAllViews();
    }

    /**
     * When the user's stream is ready, a call of type 1 returns at once, so no surface or click
     * handler is attached. Otherwise the container is tagged and gets a fresh surface bound to the
     * user's cached uid. When the stream isn't ready, a placeholder goes into the center or the
     * top-right, depending on the center tag.
     */
    @Override
    public void setupRemoteVideo(User user, ViewGroup container) {
        try {
            if (AgoraApi.isRemoteViewReady(user)) {
                if (mCallType == 1) {
                    return;
                }
                // remote video
                SurfaceView surfaceView = new SurfaceView(mActivity.getBaseContext());
                // A surface outside the center container is drawn on top, so a small top-right
                // video stays visible over the full-screen one.
                surfaceView.setZOrderOnTop(container != bgVideoContainer);
                surfaceView.setZOrderMediaOverlay(container != bgVideoContainer);

                container.setTag(user);
                removeSurfaceView(container);
                container.addView(surfaceView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                int uid = AgoraApi.getCachedUid(user);

                CallService.mRtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                StringBuilder log = new StringBuilder("setup remote video, uid: " + uid);
                if (!multiUser) {
                    log.append(", container: ").append(ResourcesUtils.getIdEntry(container.getId()));
                }
                ChatLogger.log(log.toString());
            } else {
                // A null user is never matched with the center tag, so it falls through to the
                // top-right placeholder.
                if (user != null && user.equals((User) bgVideoContainer.getTag())) {
                    centerCameraClose(user);
                } else {
                    closeTopRightView(user);
                }
            }
            // Attached after both the ready and the not-ready paths, so tapping a placeholder can
            // also switch views.
            setClickSwitchEvent(user, container);
        } catch (Exception exception) {

            // Any exception while attaching views or binding the engine is only printed, and the
            // container keeps whatever it held at that point.
            exception.printStackTrace();
        }

    }

    @Override
    public void onFocusUser(User user) {
        super.onFocusUser(user);
        MeetingHelper.notifyMemberStaus(MeetingHelper.currentCenterUser, 7);

        if (videoMeetingViewAdapter != null) {
            videoMeetingViewAdapter.notifyDataSetChanged();
        }
        changeVideoToCenter(user);

    }

    /**
     * The adapter wraps the shared member list itself, so later changes to that list show up after
     * a notify call. It can run twice (from initViews and afterAddChatMembers), so the spacing
     * decoration is added only when none exists. The click listener set here only logs, and
     * addClickSwitchVideo replaces it later.
     */
    private void initMemberViewAdapter() {
        MeetingHelper.sortMemberViewList();
        AppLog.e("sw10", "initMemberViewAdapter" + MeetingHelper.memberViewList.toString());

        videoMeetingViewAdapter = new VideoMeetingViewAdapter(mActivity, MeetingHelper.memberViewList, CallService.mRtcEngine);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler_video_meeting_view.setLayoutManager(mLayoutManager);
        if (recycler_video_meeting_view.getItemDecorationCount() == 0) {
            recycler_video_meeting_view.addItemDecoration(new SpaceItemDecoration(20, 0));
        }
        recycler_video_meeting_view.setAdapter(videoMeetingViewAdapter);
        videoMeetingViewAdapter.setItemClickListener(new VideoMeetingViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                AppLog.e("sw10", "onItemClick");
            }
        });

    }

    /**
     * Does nothing unless the SW video call type is on. Readiness of the local user's video is
     * checked through isRemoteViewReady with MeetingHelper.Me. The container used is kept in
     * localViewContainer and tagged as the local user.
     */
    @Override
    void setupLocalVideo(ViewGroup container) {
        if (VideoCallUtil.getInstance().isVideoCallTypeSW()) {
            if (AgoraApi.isRemoteViewReady(MeetingHelper.Me)) {
                AppLog.e("sww", "AgoraApi.isRemoteViewReady(me)");
                AppLog.e("sww", "设置了图像");
                localViewContainer = container;
                localViewContainer.setTag(me);
                mLocalView = new SurfaceView(mActivity.getBaseContext());
                mLocalView.setZOrderMediaOverlay(container != bgVideoContainer);
                removeSurfaceView(container);
                container.addView(mLocalView);
                int uid = AgoraApi.getCachedUid(me);
                StringBuilder log = new StringBuilder("setup local video, my uid: " + uid);
                if (!multiUser) {
                    log.append(", container: ").append(ResourcesUtils.getIdEntry(container.getId()));
                }
                ChatLogger.log(log.toString());
                CallService.mRtcEngine.setupLocalVideo(new VideoCanvas(mLocalView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            } else {
                AppLog.e("sww", "222AgoraApi.isRemoteViewReady(me)");
                // Without local video, the placeholder goes to the center if the center is tagged
                // as the local user, and to the top-right otherwise.
                if (me.equals((User) bgVideoContainer.getTag())) {
                    AppLog.e("sww", "333AgoraApi.isRemoteViewReady(me)");

                    centerCameraClose(me);
                } else {
                    closeTopRightView(me);
                }

            }
            setClickSwitchEvent(me, container);
        }

    }

    /**
     * Only acts when the container holds a view with id tv_name. The logged-in user is shown with
     * the ck_me string, others with the cached name, or an empty text when nothing is cached.
     */
    private void displayName(User user, ViewGroup container) {
        TextView nameView = container.findViewById(R.id.tv_name);
        if (nameView != null) {
            if (user.isLoginUser()) {
                nameView.setText(R.string.ck_me);
            } else {
                UserInfo detail = AppCache.getCachedUserDetail(user.getCid(), user.getUid());
                if (detail != null) {
                    nameView.setText(detail.getName());
                } else {
                    nameView.setText("");
                }
            }
            // Brings the label in front of the video surface added before it, which would
            // otherwise cover it.
            container.bringChildToFront(nameView);
        }
    }

    @Override
    void switchVideo(User user, ViewGroup container) {
        super.switchVideo(user, container);
    }


    @Override
    public void onSwitchAudioCall() {
        super.onSwitchAudioCall();
        // Only the one-to-one layout has a top-right view to hide. The multi-member strip is left
        // as it is.
        if (!multiUser) {
            topRightVideoContainer.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * In multi-user mode, a user status other than 3 means only the video stopped. The shared
     * center user is first synced from the center tag, then the user gets the center placeholder
     * or a strip status of 8. Status 3 is handled as the user going offline.
     */
    @Override
    public void stopRemoteVideo(User targetUser) {
        AppLog.e("sw10", "对端停止了视频流");
        if (multiUser) {

            if (AgoraApi.getUserStatus(targetUser) != 3) {
                MeetingHelper.currentCenterUser = (User) bgVideoContainer.getTag();
                if (MeetingHelper.isCurrentUser(targetUser, MeetingHelper.currentCenterUser)) {
                    centerCameraClose(targetUser);
                } else {
                    MeetingHelper.notifyMemberStatus(videoMeetingViewAdapter, targetUser, 8);
                }

            } else {
                onUserOffline(targetUser);
            }
        } else {
            // One-to-one: the placeholder replaces the stopped stream in whichever container the
            // user held.
            if (targetUser.equals((User) bgVideoContainer.getTag())) {
                centerCameraClose(targetUser);
            } else {
                closeTopRightView(targetUser);
            }
        }
    }

    @Override
    public void onUserJoined(User uid) {
        AppLog.e("sw101", "void onUserJoined(User user) " + uid);
        if (multiUser) {
            // The joined member's strip status becomes 7. If the local user is host and the center
            // holds someone other than the host, the current center user and the new member are
            // passed to CallService.sendHostFocusOtherToSingle.
            notifyMemberStatusChanged(uid, 7);
            if (MeetingHelper.isHost()) {
                if (!MeetingHelper.isCurrentUser(MeetingHelper.currentCenterUser, MeetingHelper.Host)) {
                    CallService.sendHostFocusOtherToSingle(MeetingHelper.currentCenterUser, uid);
                }
            }

        }
    }

    @Override
    public void onUserLeft(User uid) {
        super.onUserLeft(uid);
        if (multiUser) {
            // Status codes per event: left 3, refuse 4, time-out 5, busy 6. They are applied only
            // in multi-user mode.
            notifyMemberStatusChanged(uid, 3);
        }
    }

    @Override
    public void onUserRefuse(User uid) {
        super.onUserRefuse(uid);
        if (multiUser) {
            notifyMemberStatusChanged(uid, 4);
        } else if (status != 3) {
            tvTip.setVisibility(View.VISIBLE);
            tvTip.setText(R.string.member_refuse);
        }
    }

    @Override
    public void onUserTimeOut(User uid) {
        super.onUserTimeOut(uid);
        if (multiUser) {
            notifyMemberStatusChanged(uid, 5);
        }
    }

    @Override
    public void onUserBusy(User uid) {
        super.onUserBusy(uid);
        if (multiUser) {
            // Null is skipped only in the busy path. The other status handlers pass the user on
            // unchecked.
            if (uid != null) {
                notifyMemberStatusChanged(uid, 6);
            }
        } else if (status != 3) {
            tvTip.setVisibility(View.VISIBLE);
            tvTip.setText(LanguageUtil.getTextFromId("236769", "对方忙线中"));
        }
    }

    /**
     * Unlike the other handlers here, no base method is called. In multi-user mode the local
     * user's own entry is set to status 2.
     */
    @Override
    public void onAcceptInvitation() {
        if (multiUser) {
            //如果是自己接受了邀请 则主动更换自己的状态
            notifyMemberStatusChanged(me, 2);
        }
    }

    /**
     * Skipped during status 2 or before the strip adapter exists. Only the first entry equal to
     * the user is updated. When AgoraApi.removeMember accepts the new status code, the entry is
     * also removed through the adapter helper.
     */
    private void notifyMemberStatusChanged(User remoteUserNeedSwitchStatus, int staus) {
        if (status == 2 || videoMeetingViewAdapter == null) {
            //didn't notify A/V meeting view
            return;
        }
        for (int i = 0; i < MeetingHelper.memberViewList.size(); i++) {
            MemberInfo memberInfo = MeetingHelper.memberViewList.get(i);
            if (memberInfo.equals(remoteUserNeedSwitchStatus)) {
                memberInfo.status = staus;
                if (AgoraApi.removeMember(staus)) {
                    MeetingHelper.notifyRemoveMember(videoMeetingViewAdapter, remoteUserNeedSwitchStatus);
                }
                break;
            }
        }
    }

    @Override
    public void onAudioVolumeIndication(List<UserVolumeInfo> userVolumeInfoList) {
        // Each entry is logged with its cached name, or an empty name when none is cached, then
        // passed to displayUserVolume.
        for (UserVolumeInfo userVolumeInfo : userVolumeInfoList) {
            User user = userVolumeInfo.user;
            UserInfo userInfo = AppCache.getCachedUserDetail(user.getCid(), user.getUid());
            ChatLogger.log("display user volume, user: %s, volume: %d", userInfo != null ? userInfo.getName() : "", userVolumeInfo.volume);
            displayUserVolume(userVolumeInfo.user, userVolumeInfo.volume);
        }
    }

    private void displayUserVolume(User user, int level) {
        if (mCallType == 2) {
            for (ViewGroup container : containerList) {
            }
        }
    }

    public static int getVolumeIcon(int volume) {
        // Returning -1 for silence also avoids dividing by zero below.
        if (volume == 0) {
            return -1;
        }
        // 5 volume level icons
        int segment = 256 / volume;
        switch (segment) {
            case 1:
                return R.drawable.ic_volume_level_5;
            case 2:
                return R.drawable.ic_volume_level_4;
            case 3:
                return R.drawable.ic_volume_level_3;
            case 4:
                return R.drawable.ic_volume_level_2;
            default:
                return R.drawable.ic_volume_level_1;
        }
    }

    /**
     * Replaces everything in the center container, surface and name label included, with an avatar
     * placeholder, and tags the center with the user. Unlike the top-right placeholder, the name
     * here stays visible.
     */
    @Override
    public void centerCameraClose(User userSwitch) {
        View topRightVideoView = LayoutInflater.from(mActivity).inflate(R.layout.view_videomeeting_center_novide, bgVideoContainer, false);
        TextView tv_video_meeting_user_name_top_right = topRightVideoView.findViewById(R.id.tv_video_meeting_user_name);
        ImageView head = topRightVideoView.findViewById(R.id.iv_meeting_user_avater);
        UserInfoRenderTask.with(mActivity).render(userSwitch, head);
        tv_video_meeting_user_name_top_right.setTextColor(Color.WHITE);
        tv_video_meeting_user_name_top_right.setText(MeetingHelper.getUserName(userSwitch));
        bgVideoContainer.removeAllViews();

        bgVideoContainer.addView(topRightVideoView);
        bgVideoContainer.setTag(userSwitch);
    }

    @Override
    public void addClickSwitchVideo() {
        // Needs the strip adapter to exist, so it is used only after initMemberViewAdapter.
        // Tapping the member already in the center does nothing, and any other member is moved
        // there.
        videoMeetingViewAdapter.setItemClickListener(new VideoMeetingViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!MeetingHelper.isCurrentUser(MeetingHelper.memberViewList.get(position), MeetingHelper.currentCenterUser)) {
                    changeVideoToCenter(MeetingHelper.memberViewList.get(position));
                }

            }
        });
    }


    @Override
    public void onUserOffline(User uid) {
        super.onUserOffline(uid);
        // The member is removed from the strip first. If the offline user held the center, the
        // center falls back to the host. If the offline user was the host, it falls back to the
        // local user, and the tap-to-switch listener is installed first.
        MeetingHelper.notifyRemoveMember(videoMeetingViewAdapter, uid);
        if (MeetingHelper.isCurrentUser(uid, MeetingHelper.currentCenterUser)) {
            if (MeetingHelper.isCurrentUser(uid, MeetingHelper.Host)) {
                //换成自己
                addClickSwitchVideo();
                changeVideoToCenter(MeetingHelper.Me);
            } else {
                changeVideoToCenter(MeetingHelper.Host);
            }
        }
    }
}
