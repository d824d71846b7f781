package com.zalmevel.app.imkit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalmevel.app.basekit.base.BaseUIActivity;
import com.zalmevel.app.imkit.autoservice.IAppLandModeService;
import com.zalmevel.app.imkit.callback.UserCallBack;
import com.zalmevel.app.imkit.constants.IntentActions;
import com.zalmevel.app.imkit.fragment.EditGroupNumberFragment;
import com.zalmevel.app.imkit.fragment.GroupMemberListFragment;
import com.zalmevel.app.imkit.fragment.MsgReadStatusFragment;
import com.zalmevel.app.imkit.fragment.TextPreviewFragment;
import com.zalmevel.app.imkit.fragment.VoiceInputFragment;
import com.zalmevel.app.imkit.listener.GroupMemberListBehavior;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.GroupMember;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.toast.AppToast;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Activity hosting one IM page, chosen by the string extra "TYPE". Data too large for an intent
 * is handed over in the static fields, and the page's result comes back in them.
 * TYPE_DELETE_MEMBER: pick members of {@link #mMemberList} to remove; they come back in
 * {@link #mReturnBackList} with RESULT_OK.
 * TYPE_MSG_READ_STATUS / TYPE_GROUP_MEMBER_LIST: who read a group message / all members of a group,
 * each page reading its query from the intent's Uri. TYPE_TEXT_PREVIEW: a message read full screen,
 * TYPE_VOICE_INPUT: the dictation page, whose text comes back as the activity result (the extras
 * are the page's arguments).
 * The member list's behavior is this activity: "add" opens the user picker and invites the picked
 * users, a member opens his card.
 */
public class ContainerActivity extends BaseUIActivity implements GroupMemberListBehavior {

    public static final String EXTRA_TYPE = "TYPE";
    public static final String TYPE_DELETE_MEMBER = "TYPE_DELETE_MEMBER";
    public static final String TYPE_MSG_READ_STATUS = "TYPE_MSG_READ_STATUS";
    public static final String TYPE_GROUP_MEMBER_LIST = "TYPE_GROUP_MEMBER_LIST";
    public static final String TYPE_TEXT_PREVIEW = "TYPE_TEXT_PREVIEW";
    public static final String TYPE_VOICE_INPUT = "TYPE_VOICE_INPUT";

    public static ArrayList<GroupMember> mMemberList;
    public static int mMyRoleType;
    public static List<GroupMember> mReturnBackList;

    private GroupMemberListFragment memberList;
    /** The group of the member list, as the list reports it. */
    private ChatTarget memberGroup;

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        setContentView(-1);
        if (savedInstanceState != null) {
            Fragment shown = getSupportFragmentManager().findFragmentById(getRootId());
            if (shown instanceof GroupMemberListFragment) {
                memberList = (GroupMemberListFragment) shown;
                memberList.setGroupMemberListBehavior(this);
            }
            return;
        }
        String type = getIntent().getStringExtra(EXTRA_TYPE);
        Fragment fragment = null;
        if (TYPE_DELETE_MEMBER.equals(type)) {
            mReturnBackList = null;
            fragment = EditGroupNumberFragment.newInstance(
                    mMemberList != null ? mMemberList : new ArrayList<GroupMember>(), mMyRoleType);
        } else if (TYPE_MSG_READ_STATUS.equals(type)) {
            fragment = new MsgReadStatusFragment();
        } else if (TYPE_GROUP_MEMBER_LIST.equals(type)) {
            memberList = GroupMemberListFragment.newInstance(true);
            memberList.setGroupMemberListBehavior(this);
            fragment = memberList;
        } else if (TYPE_TEXT_PREVIEW.equals(type)) {
            fragment = new TextPreviewFragment();
            fragment.setArguments(getIntent().getExtras());
        } else if (TYPE_VOICE_INPUT.equals(type)) {
            fragment = new VoiceInputFragment();
            fragment.setArguments(getIntent().getExtras());
        }
        if (fragment == null) {
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction().add(getRootId(), fragment).commit();
    }

    @Override
    public void refreshGroupMember() {
        // an open chat of the group reloads its members
        WeaverIM.sendPermissionBroadcast(this, new Intent(IntentActions.ACTION_GROUP_INFO_CHANGED));
    }

    @Override
    public void onReturnInfo(List<GroupMember> groupMemberList, ChatTarget chatTarget) {
        memberGroup = chatTarget;
    }

    @Override
    public void onClickGroupMember(GroupMember groupMember) {
        IAppLandModeService service = EmobileServiceLoader.load(IAppLandModeService.class);
        if (service != null) {
            service.startPersonCardView(this, groupMember.getCid(), groupMember.getUid());
        }
    }

    @Override
    public void onClickAddGroupMember() {
        IAppLandModeService service = EmobileServiceLoader.load(IAppLandModeService.class);
        if (service == null || memberGroup == null) {
            return;
        }
        final ChatTarget group = memberGroup;
        service.startSelectUser(this, 0, true, null, null, null, new UserCallBack() {
            @Override
            public void onSelectCallback(HashSet<User> users) {
                if (users == null || users.isEmpty()) {
                    return;
                }
                WeaverIMClient.getInstance().inviteToGroup(group.getGroupId(), group.getGroupType(), new ArrayList<>(users))
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(ContainerActivity.this.<Boolean>autoBindLifecycle())
                        .subscribe(ok -> {
                            memberList.refreshList();
                            refreshGroupMember();
                        }, t -> AppToast.toastShort(String.valueOf(t.getMessage())));
            }
        });
    }

    @Override
    public void onItemClick(View v, GroupMember groupMember) {
        // a member's tap reaches onClickGroupMember
    }
}
