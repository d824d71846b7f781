/*
 * Hosts a group-selection fragment in its own screen. getActivityIntent packs a list of
 * SearchAdvanceResult into the Intent under "EXTRA_GROUP_LIST". When the activity starts, initData
 * sets the content view, applies the top bar theme and then calls addFragment, which reads the
 * same list back and hands it to CreateGroupChatWithExistGroupContainerFragment.
 */
package com.zalmevel.app.businesskit.module.message.conversation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseActivity;
import com.zalmevel.app.imlib.callback.result.SearchAdvanceResult;

import java.util.ArrayList;

/**
 * 选择已有群聊.
 */
public class CreateGroupChatWithExistGroupActivity extends PBaseActivity {
    /**
     * With a null context this returns a bare Intent with no target class and no extras, so
     * callers always get a non-null Intent.
     */
    public static Intent getActivityIntent(Context context, ArrayList<SearchAdvanceResult> groupList) {
        if (context != null) {
            Intent intent = new Intent(context, CreateGroupChatWithExistGroupActivity.class);
            intent.putExtra("EXTRA_GROUP_LIST", groupList);
            return intent;
        }
        return new Intent();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(-1);
        themeTopBar();
        addFragment();
    }

    private void addFragment() {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // The extra key must match the one written in getActivityIntent, or the fragment receives
        // no list.
        CreateGroupChatWithExistGroupContainerFragment fragment = CreateGroupChatWithExistGroupContainerFragment.newInstance(this.getIntent().getParcelableArrayListExtra("EXTRA_GROUP_LIST"));
        // The fragment's simple class name is used as its tag, so it can later be looked up by
        // tag; replace drops any fragment already in content_view.
        fragmentManager.beginTransaction().replace(R.id.content_view, fragment, fragment.getClass().getSimpleName()).commit();
    }
}
