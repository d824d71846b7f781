/*
 * Opens a screen with no top bar that hosts TopicShareGroupSelectFragment inside
 * R.id.topic_layout. The caller's Bundle travels through the Intent under TOPIC_SHARE_PARAM. The
 * result callback is kept in a static field. launchActivity stores that callback before starting
 * the activity, and addFragment later hands it to the fragment when the views are built.
 */
package com.zalmevel.app.businesskit.module.message.conversation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.zalmevel.app.basekit.base.BaseActivity;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.domain.ChatTarget;

import java.util.List;

public class TopicShareGroupSelectActivity extends BaseActivity {
    /**
     * Static and shared by every instance, so each launch overwrites the callback left by the
     * previous one.
     */
    private static ResultCallback<List<ChatTarget>> jsfunction;
    public static String TOPIC_SHARE_PARAM = "topic_share_param";
    private FragmentManager mFragmentManager;

    public static void launchActivity(
            Context context,
            Bundle topicShareBundle) {
        // Passing null also clears any callback stored by an earlier launch, so the fragment gets
        // none.
        launchActivity(context, topicShareBundle, null);
    }

    public static void launchActivity(
            Context context,
            Bundle topicShareBundle ,
            ResultCallback<List<ChatTarget>> jsC) {
        // This must be assigned before startActivity, because the new activity reads it in
        // addFragment during initViews.
        jsfunction = jsC;
        Intent intent = new Intent(context, TopicShareGroupSelectActivity.class);
        intent.putExtra(TOPIC_SHARE_PARAM, topicShareBundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.topic_share_layout;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mFragmentManager = getSupportFragmentManager();
        addFragment();
    }

    private void addFragment() {
        Bundle data = getIntent().getBundleExtra(TOPIC_SHARE_PARAM);
        TopicShareGroupSelectFragment fragment = TopicShareGroupSelectFragment.newInstance(data);
        // The callback may be null when the two-argument launchActivity was used.
        fragment.setAddSelectCallBackListener(jsfunction);
        mFragmentManager.beginTransaction().replace(R.id.topic_layout, fragment).commit();
    }

    @Override
    protected boolean needTopBar() {
        return false;
    }
}
