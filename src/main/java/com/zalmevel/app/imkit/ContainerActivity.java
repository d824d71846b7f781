package com.zalmevel.app.imkit;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zalmevel.app.imkit.fragment.EditGroupNumberFragment;
import com.zalmevel.app.imlib.domain.GroupMember;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity hosting one IM page, chosen by the string extra "TYPE". Data too large for an intent
 * is handed over in the static fields, and the page's result comes back in them.
 * TYPE_DELETE_MEMBER: pick members of {@link #mMemberList} to remove; they come back in
 * {@link #mReturnBackList} with RESULT_OK.
 */
public class ContainerActivity extends AppCompatActivity {

    public static final String EXTRA_TYPE = "TYPE";
    public static final String TYPE_DELETE_MEMBER = "TYPE_DELETE_MEMBER";

    public static ArrayList<GroupMember> mMemberList;
    public static int mMyRoleType;
    public static List<GroupMember> mReturnBackList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.content_view);
        setContentView(content);
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment = null;
        if (TYPE_DELETE_MEMBER.equals(getIntent().getStringExtra(EXTRA_TYPE))) {
            mReturnBackList = null;
            fragment = EditGroupNumberFragment.newInstance(
                    mMemberList != null ? mMemberList : new ArrayList<GroupMember>(), mMyRoleType);
        }
        if (fragment == null) {
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction().add(R.id.content_view, fragment).commit();
    }
}
