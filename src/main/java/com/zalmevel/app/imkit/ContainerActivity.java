package com.zalmevel.app.imkit;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalmevel.app.basekit.base.BaseUIActivity;
import com.zalmevel.app.imkit.fragment.EditGroupNumberFragment;
import com.zalmevel.app.imkit.fragment.GroupMemberListFragment;
import com.zalmevel.app.imkit.fragment.MsgReadStatusFragment;
import com.zalmevel.app.imkit.fragment.TextPreviewFragment;
import com.zalmevel.app.imkit.fragment.VoiceInputFragment;
import com.zalmevel.app.imlib.domain.GroupMember;

import java.util.ArrayList;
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
 */
public class ContainerActivity extends BaseUIActivity {

    public static final String EXTRA_TYPE = "TYPE";
    public static final String TYPE_DELETE_MEMBER = "TYPE_DELETE_MEMBER";
    public static final String TYPE_MSG_READ_STATUS = "TYPE_MSG_READ_STATUS";
    public static final String TYPE_GROUP_MEMBER_LIST = "TYPE_GROUP_MEMBER_LIST";
    public static final String TYPE_TEXT_PREVIEW = "TYPE_TEXT_PREVIEW";
    public static final String TYPE_VOICE_INPUT = "TYPE_VOICE_INPUT";

    public static ArrayList<GroupMember> mMemberList;
    public static int mMyRoleType;
    public static List<GroupMember> mReturnBackList;

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        setContentView(-1);
        if (savedInstanceState != null) {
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
            fragment = GroupMemberListFragment.newInstance(true);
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
}
