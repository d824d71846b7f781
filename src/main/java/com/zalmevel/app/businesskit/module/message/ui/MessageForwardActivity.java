/*
 * Hosts the conversation picker fragment full screen: getActivityIntent packs the preselected
 * inner and external users, group ids and message into the Intent, and initViews reads them back
 * under the same keys and places the picker in the layout's topic_layout container.
 */
package com.zalmevel.app.businesskit.module.message.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.zalmevel.app.basekit.base.BaseActivity;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.module.message.conversation.MessageForwardContainerFragment;
import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.imlib.model.User;

import java.util.ArrayList;

/**
 * The conversation picker as a screen of its own; its result is the picker's selection (see
 * {@link MessageForwardContainerFragment}).
 */
public class MessageForwardActivity extends BaseActivity {

    /**
     * Any list or the message may be null; the extra keys must match those read in initViews.
     */
    public static Intent getActivityIntent(Context context, ArrayList<User> userInnerList, ArrayList<User> userExternalList,
            ArrayList<String> groupIdList, MsgObject msgObject) {
        Intent intent = new Intent(context, MessageForwardActivity.class);
        intent.putParcelableArrayListExtra("EXTRA_USER_INNER", userInnerList);
        intent.putParcelableArrayListExtra("EXTRA_USER_EXTERNAL", userExternalList);
        intent.putStringArrayListExtra("EXTRA_GROUP_IDS", groupIdList);
        intent.putExtra("EXTRA_MSG_OBJECT", msgObject);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.topic_share_layout;
    }

    @Override
    protected boolean needTopBar() {
        return false;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // On re-creation the fragment manager restores the picker itself, so adding another here
        // would stack a second copy.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        // The picker runs in select-only mode with the four values passed through unchanged.
        MessageForwardContainerFragment fragment = MessageForwardContainerFragment.newInstance(
                "OPERATE_TYPE_ONLY_SELECT_CONVERSATION",
                intent.<User>getParcelableArrayListExtra("EXTRA_USER_INNER"),
                intent.<User>getParcelableArrayListExtra("EXTRA_USER_EXTERNAL"),
                intent.getStringArrayListExtra("EXTRA_GROUP_IDS"),
                (MsgObject) intent.getParcelableExtra("EXTRA_MSG_OBJECT"));
        getSupportFragmentManager().beginTransaction().replace(R.id.topic_layout, fragment).commit();
    }
}
