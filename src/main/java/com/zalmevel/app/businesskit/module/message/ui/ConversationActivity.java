package com.zalmevel.app.businesskit.module.message.ui;

import android.os.Bundle;

import com.zalmevel.app.businesskit.activity.PBaseActivity;
import com.zalmevel.app.businesskit.module.message.ui.fragment.ConversationContainerFragment;

/**
 * The chat screen: opened by the chat Uri of {@code WeaverIM.startConversationIntent}
 * (weaverim://&lt;package&gt;/conversation/&lt;type&gt;?...), it shows the chat container below
 * the top bar.
 */
public class ConversationActivity extends PBaseActivity {

    private static final String TAG_CHAT = "chat";

    @Override
    protected void initData(Bundle bundle) {
        setContentView(-1);
        themeTopBar();
        if (getSupportFragmentManager().findFragmentByTag(TAG_CHAT) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(getRootId(), ConversationContainerFragment.newInstance(getIntent().getExtras(), getIntent().getData()), TAG_CHAT)
                    .commit();
        }
    }
}
