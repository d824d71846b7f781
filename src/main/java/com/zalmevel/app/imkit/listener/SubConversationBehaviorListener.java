package com.zalmevel.app.imkit.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Callbacks of an embedded conversation list (SubConversationListFragment) to its host.
 */
public interface SubConversationBehaviorListener {
    void onRefresh();

    void onViewCreated(View view);

    void onSubConversationItemClick(BaseQuickAdapter adapter, View view, int position);
}
