package com.zalmevel.app.businesskit.module.message.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.GsonUtils;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.module.me.db.UsageLogDao;
import com.zalmevel.app.businesskit.module.message.GroupInfoTask;
import com.zalmevel.app.businesskit.module.message.ui.GetCallMemberProvider;
import com.zalmevel.app.businesskit.theme.ThemeUtils;
import com.zalmevel.app.imkit.WeaverIM;
import com.zalmevel.app.imkit.fragment.ConversationFragment;
import com.zalmevel.app.imkit.listener.ConversationBehaviorListener;
import com.zalmevel.app.imkit.listener.OnGalleryClick;
import com.zalmevel.app.imkit.widget.PopupMenuAdapter;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.ConnectionStatusListener;
import com.zalmevel.app.imlib.callback.NoticeHandler;
import com.zalmevel.app.imlib.callback.result.GetDingMsgResult;
import com.zalmevel.app.imlib.callback.result.NotifyModGroupRelInfoResult;
import com.zalmevel.app.imlib.callback.result.NotifySetGroupTopMsgResult;
import com.zalmevel.app.imlib.callback.result.NotifySetUserSelfGroupInfoResult;
import com.zalmevel.app.imlib.callback.result.SimpleUser;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.model.Group;
import com.zalmevel.app.imlib.model.Msg;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.util.NumberUtil;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import java.util.List;

/**
 * Chat container screen that keeps its title, member count, title tags and the secret-chat icon in
 * step with push notices for the one conversation it shows.
 */
public class ConversationContainerFragment extends PBaseFragment
        implements ConversationBehaviorListener, OnGalleryClick,
        ViewPager.OnPageChangeListener,
        GetCallMemberProvider,
        PopupMenuAdapter, ConnectionStatusListener {

    // ===== 会话相关 =====
    private ConversationType conversationType;
    private ChatTarget chatTarget;
    private boolean isGroupMember;
    private String chatTargetName;
    private NoticeHandler onMessageReceivedListener;
    public ConversationFragment conversationFragment = null;
    private String groupRemark;
    private String mTempTitle;
    private GroupInfo mGroupInfo = new GroupInfo();
    private boolean isSupportGroupMark = IMUtils.isSupportGroupMark();

    /**
     * The handler is kept in onMessageReceivedListener as well as registered, so the same instance
     * can be referred to later.
     */
    private void registerNoticeHandler() {
        WeaverIMClient.registerNoticeHandler(onMessageReceivedListener = new NoticeHandler() {

            @Override
            public void onNotifySetUserSelfGroupInfo(NotifySetUserSelfGroupInfoResult result) {
                super.onNotifySetUserSelfGroupInfo(result);
                // Remark changes only apply to group chats, and only when the notice is about the
                // logged-in user (same cid and uid) in this very group.
                if (chatTarget != null && chatTarget.getConversationType() == ConversationType.GROUP) {
                    if (result != null && result.getUser() != null && result.getInfo() != null) {
                        SimpleUser user = result.getUser();
                        IGetBusinessKitService service = EmobileServiceLoader.load(IGetBusinessKitService.class);
                        if (service != null) {
                            if (service.getCId().equals(user.getCid()) && service.getLoginId().equals(user.getUid())
                                    && chatTarget.getGroupId() == result.getGroup_id()) {
                                groupRemark = result.getInfo().getRemark();
                                if (mGroupInfo != null) {
                                    // The member count comes from the cached mGroupInfo, so the
                                    // suffix shows whatever count was last stored there, not one
                                    // carried by this notice.
                                    setGroupTitle(groupRemark, "(" + mGroupInfo.memberCount + ")");
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onNotifySetGroupTopMsg(NotifySetGroupTopMsgResult result) {
                super.onNotifySetGroupTopMsg(result);
                // obtainMessageTopView() may be null before the child fragment has built its
                // views, so it is checked before the pinned-message list is reloaded.
                if (chatTarget != null && chatTarget.getConversationType() == ConversationType.GROUP && conversationFragment != null && conversationFragment.obtainMessageTopView() != null) {
                    conversationFragment.obtainMessageTopView().loadTopMsgListData(chatTarget.getGroupId());
                }
            }

            @Override
            public void NotifyModGroupRelInfo(NotifyModGroupRelInfoResult result) {
                if (result != null) {
                    // A notice with this mask only touches the group mark (gt_id) and returns
                    // early; the topic-group handling below is never reached for it.
                    if (result.mask == 268435456) {
                        // Unlike the other branches, chatTarget is read here without a null check,
                        // so this path assumes it was set before any notice arrives.
                        if (isSupportGroupMark && chatTarget.getConversationType() == ConversationType.GROUP
                                && mGroupInfo != null && result.group_id == mGroupInfo.groupId && result.data != null &&
                                result.data.groupinfo != null) {
                            mGroupInfo.gt_id = result.data.groupinfo.gt_id;
                            // The mark tag shows only while gt_id parses to a non-zero number; a
                            // zero gt_id hides it.
                            refreshTitleTag(268435456, NumberUtil.parseLong(mGroupInfo.gt_id) != 0);
                            getChatOperationMenuList();
                        }
                        return;
                    }
                    // Name and status updates are only followed for topic groups (or
                    // outside-and-topic groups) whose id matches the cached group.
                    if (mGroupInfo != null && (mGroupInfo.isTopicGroup() || mGroupInfo.isOutAndTopic())
                            && mGroupInfo.groupId == result.group_id) {
                        if (result.emask != 0) {
                            // A non-zero emask refetches the full group info on the io scheduler
                            // and applies it on the main thread; autoBindLifecycle() ties the
                            // subscription to this fragment's lifecycle.
                            GroupInfoTask.getInstance().renderGroupInfoFromAdmin(result.group_id, false)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .as(autoBindLifecycle())
                                    .subscribe(new Consumer<GroupInfo>() {
                                        @Override
                                        public void accept(GroupInfo groupInfo) throws Exception {
                                            mGroupInfo = groupInfo;
                                            // The fetched info replaces mGroupInfo, but ext.status
                                            // is then taken from the notice, so the pushed status
                                            // wins over the fetched one.
                                            mGroupInfo.ext.status = result.data.groupinfo.ext.status;
                                            refreshTitleTag(16, true);
                                        }
                                    });
                        }
                        // result.data, groupinfo or name may be null here; the catch turns that
                        // into a logged trace instead of a crash, and the title is left unchanged.
                        try {
                            if (!result.data.groupinfo.name.equals(mGroupInfo.groupName)) {
                                mGroupInfo.groupName = result.data.groupinfo.name;
                                setGroupTitle(mGroupInfo.groupName, "(" + mGroupInfo.memberCount + ")");
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onGroupOnOff(long group_id, int flag, int on_off) {
                super.onGroupOnOff(group_id, flag, on_off);
                // Flag 13 switches the secret-chat icon on or off, and flag 16 records whether
                // only the owner or managers may pin messages; both apply to the current group
                // only.
                if (conversationType == ConversationType.GROUP && chatTarget.getGroupId() == group_id &&
                        flag == 13) {
                    if (on_off == 1) {
                        getTopBar().getTopBarHelper().setChatSecretViewDrawable(ThemeUtils.getSecretChatIcon());
                    } else {
                        getTopBar().getTopBarHelper().setChatSecretViewGone();
                    }
                    // Showing or hiding the icon changes the space left beside the title, so its
                    // maximum width is recomputed.
                    refreshTitleMaxWidth();
                } else if (conversationType == ConversationType.GROUP && chatTarget.getGroupId() == group_id && flag == 16) {
                    if (mGroupInfo != null) {
                        mGroupInfo.isOnlyOwnerOrManagerCanTopMsg = on_off == 1;
                    }
                }
            }

            @Override
            public void onUnreadSumChanged(int num) {
                // 从分享确认弹窗进入时不显示未读数
                if (!isFromShareConfirmDialog()) {
                    getTopBar().setBackNumText(showLeftBackUnreadView(num));
                }
            }

            @Override
            public void onGroupNameChanged(long group_id, int groupType, String name) {
                // A group is only treated as the same when both its id and its group type match
                // the chat target.
                boolean isSameGroup = conversationType == ConversationType.GROUP &&
                        chatTarget.getGroupId() == group_id && chatTarget.getGroupType() == groupType;
                if (!isSameGroup) {
                    return;
                }
                UsageLogDao.getInstance(mContext).asyncInsertLaunchChat(chatTarget);
                // Here the title is rebuilt from the stored chatTargetName, not from the name
                // passed in, and mTempTitle is synced to it.
                mTempTitle = chatTargetName;
                setGroupTitle(chatTargetName, "(" + String.valueOf(mGroupInfo.memberCount) + ")");
            }

            @Override
            public void onGroupInfoChanged(GroupInfo info, int mask) {
                boolean isSameGroup = conversationType == ConversationType.GROUP && info != null &&
                        chatTarget.getGroupId() == info.groupId && chatTarget.getGroupType() == info.type;
                if (!isSameGroup) {
                    return;
                }
                // Mask 0 touches the group-mask tags only when the mask really changed, while mask
                // 7 always reapplies them; both refresh the title and the cached member count.
                if (mask == 0) {
                    chatTargetName = info.groupName;
                    mTempTitle = chatTargetName;
                    setGroupTitle(info.groupName, "(" + String.valueOf(info.memberCount) + ")");
                    cacheGroupMemberCount(info.memberCount);
                    if (mGroupInfo.mask != info.mask) {
                        mGroupInfo.mask = info.mask;
                        chatTarget.setGroupMask(info.mask);
                        changeGroupTag(info.mask);
                    }
                } else if (mask == 7) {
                    chatTargetName = info.groupName;
                    mTempTitle = chatTargetName;
                    setGroupTitle(info.groupName, "(" + String.valueOf(info.memberCount) + ")");
                    cacheGroupMemberCount(info.memberCount);
                    mGroupInfo.mask = info.mask;
                    chatTarget.setGroupMask(info.mask);
                    changeGroupTag(info.mask);
                }
                // 直接获取群成员
                getMemberList();
            }

            @Override
            public void onGroupApplyReply(long groupId, User deal, User applicant, long time) {
                if (groupId != 0 && chatTarget != null && groupId == chatTarget.getGroupId()) {
                    getMemberList();
                }
            }

            @Override
            public void onPeopleInvited(Group group, User inviter, List<User> invitee) {
                if (conversationType != ConversationType.GROUP || mGroupInfo.groupId != group.getGroup_id()
                        || invitee == null || invitee.isEmpty()) {
                    return;
                }
                getMemberList();
            }

            @Override
            public void onPeopleBeKickGroup(Group group, User operator, List<User> userList) {
                // Being kicked shows the not-in-chat dialog whatever the conversation type. The
                // contains() check depends on how User defines equality.
                if (mGroupInfo.groupId == group.getGroup_id()) {
                    User curUser = WeaverIMClient.getInstance().getCurrentUserInfo();
                    if (userList != null && userList.contains(curUser)) {
                        showNotInChatDialog();
                    }
                }
                if (conversationType != ConversationType.GROUP || mGroupInfo.groupId != group.getGroup_id()
                        || userList == null || userList.isEmpty()) {
                    return;
                }
                getMemberList();
            }

            @Override
            public void onGroupDestroyed(long groupId, long time, User operator) {
                if (mGroupInfo != null && groupId == mGroupInfo.groupId) {
                    showNotInChatDialog();
                }
            }

            @Override
            public void onPeopleExitGroup(Group group, User exitUser) {
                if (conversationType != ConversationType.GROUP || mGroupInfo.groupId != group.getGroup_id()) {
                    return;
                }
                getMemberList();
            }

            @Override
            public void getDingMsgResult(GetDingMsgResult result) {
                try {
                    // The ding id comes from the message body parsed as JSON, and the message id
                    // from the first source entry; a refresh is broadcast only when both are
                    // present.
                    if (conversationType == ConversationType.GROUP && result != null && !TextUtils.isEmpty(result.getMsg())) {
                        Msg msg = GsonUtils.fromJson(result.getMsg(), Msg.class);
                        String dingId = "";
                        String msgId = "";
                        if (msg != null && msg.getTk() != null && !TextUtils.isEmpty(msg.getTk().getId())) {
                            dingId = msg.getTk().getId();
                        }
                        if (result.getSource() != null && result.getSource().size() > 0) {
                            // The cast assumes every source entry is a GetDingMsgResult.Source;
                            // anything else ends up in the catch below.
                            msgId = ((GetDingMsgResult.Source) result.getSource().get(0)).getMsgid();
                        }
                        if (!TextUtils.isEmpty(dingId) && !TextUtils.isEmpty(msgId)) {
                            sendRefreshConversation(getActivity(), msgId, dingId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Maps a group mask to its title tags. Only the combinations listed (24 = 8+16, 12 = 8+4, 20 =
     * 4+16, and 130 treated like 2) switch tags on. Any other value, including 0, clears all five
     * tags.
     */
    private void changeGroupTag(int mask) {
        if (mask == 24) {
            refreshTitleTag(8, true);
            refreshTitleTag(16, true);
        } else if (mask == 4) {
            refreshTitleTag(4, true);
        } else if (mask == 8) {
            refreshTitleTag(8, true);
        } else if (mask == 2 || mask == 130) {
            refreshTitleTag(2, true);
        } else if (mask == 1) {
            refreshTitleTag(1, true);
        } else if (mask == 16) {
            refreshTitleTag(16, true);
        } else if (mask == 12) {
            refreshTitleTag(8, true);
            refreshTitleTag(4, true);
        } else if (mask == 20) {
            refreshTitleTag(4, true);
            refreshTitleTag(16, true);
        } else {
            // Clearing each tag one by one makes sure no tag from an earlier mask is left showing.
            refreshTitleTag(4, false);
            refreshTitleTag(8, false);
            refreshTitleTag(2, false);
            refreshTitleTag(1, false);
            refreshTitleTag(16, false);
        }
    }

    private void sendRefreshConversation(final Activity activity, String msgId, String dingId) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_DING_MSG_ID", msgId);
        intent.putExtra("EXTRA_DING_ID", dingId);
        intent.setAction("ACTION_REFRESH_DING_MSG");
        // The refresh goes out through WeaverIM's permission broadcast, so only receivers of
        // ACTION_REFRESH_DING_MSG allowed by it see the two ids.
        WeaverIM.sendPermissionBroadcast(activity, intent);
    }

    private void isExitedGroupDialog() {
        if (!isGroupMember) {
            showNotInChatDialog();
        }
    }
}
