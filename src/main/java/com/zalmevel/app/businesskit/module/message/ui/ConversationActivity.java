package com.zalmevel.app.businesskit.module.message.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zalmevel.app.basekit.base.BaseFragment;
import com.zalmevel.app.businesskit.activity.PBaseActivity;
import com.zalmevel.app.businesskit.module.message.ui.fragment.ConversationContainerFragment;

/**
 * The chat screen: opened by the chat Uri of {@code WeaverIM.startConversationIntent}
 * (weaverim://&lt;package&gt;/conversation/&lt;type&gt;?...), it shows the chat container, whose
 * own top bar is the screen's only one.
 */
public class ConversationActivity extends PBaseActivity {

    private static final String TAG_CHAT = "chat";

    @Override
    protected void initData(Bundle bundle) {
        setContentView(-1);
        hideActivityTopBar();
        if (getSupportFragmentManager().findFragmentByTag(TAG_CHAT) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(getRootId(), ConversationContainerFragment.newInstance(getIntent().getExtras(), getIntent().getData()), TAG_CHAT)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (backToPageOnTop()) {
            return; // a page laid over the chat (chat info)
        }
        // Back goes to the chat first, as the top bar's back does (select mode, side menu, page select mode);
        // when the chat closes, the usual back follows.
        Fragment chat = getSupportFragmentManager().findFragmentByTag(TAG_CHAT);
        if (chat instanceof BaseFragment && ((BaseFragment) chat).onBackClick() && !isFinishing()) {
            return;
        }
        super.onBackPressed();
    }
}
