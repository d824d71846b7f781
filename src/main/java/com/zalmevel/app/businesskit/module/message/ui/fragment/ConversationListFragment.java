/*
 * Shows the user's conversation list by hosting a child SubConversationListFragment inside a frame
 * that this fragment builds itself. Every refresh trigger ends in loadConversations, which fetches
 * the list from the IM client and hands it to the child. Triggers include the engine's session
 * notices, the refresh broadcast, the sticky login event, group deletions and the child's refresh
 * callback. Registration for each trigger happens in onViewCreated and is undone in onDestroyView,
 * so the triggers are tied to the view's lifetime. A tap on a row goes to
 * AppLandModeManager.startConversation.
 */
package com.zalmevel.app.businesskit.module.message.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalmevel.app.basekit.base.BaseFragment;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.imkit.WeaverIM;
import com.zalmevel.app.imkit.constants.IntentActions;
import com.zalmevel.app.imkit.event.StickFreshConversations;
import com.zalmevel.app.imkit.fragment.SubConversationListFragment;
import com.zalmevel.app.imkit.listener.SubConversationBehaviorListener;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.cache.ConversationCache;
import com.zalmevel.app.imlib.callback.NoticeHandler;
import com.zalmevel.app.imlib.callback.result.NotifyASyncHomeSessionResult;
import com.zalmevel.app.imlib.domain.ConversationItem;
import com.zalmevel.app.util.event.DeleteConversationEvent;
import com.zalmevel.app.util.log.AppLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The message tab: the login user's conversations from the IM client (title, last message,
 * unread count), reloaded after the IM login, when the engine reports changed sessions and when
 * the app asks for a refresh. A tap opens the chat.
 */
public class ConversationListFragment extends BaseFragment implements SubConversationBehaviorListener {

    private static final String TAG = "ConversationListFragment";

    /**
     * Moves engine-thread notices onto the UI thread. Its pending posts are dropped in
     * onDestroyView, so no queued reload runs after the view is gone.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until onViewCreated. After a restore it is looked up again rather than created, so it
     * always points to the child currently in the frame.
     */
    private SubConversationListFragment listFragment;

    /** Session notices come on the engine's thread. */
    private final NoticeHandler noticeHandler = new NoticeHandler() {
        @Override
        public void NotifySessionChange(NotifyASyncHomeSessionResult result) {
            // The notice is posted instead of handled in place because loadConversations reads
            // getView() and listFragment, which belong to the main thread.
            mainHandler.post(ConversationListFragment.this::loadConversations);
        }
    };

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadConversations();
        }
    };

    public static ConversationListFragment newInstance() {
        return new ConversationListFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The frame gets the id that onViewCreated uses to find or place the child fragment, so
        // this id and R.id.fr_subConversationList must stay the same.
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(R.id.fr_subConversationList);
        return frame;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child fragment manager has already restored the child, so it is
        // looked up first to avoid stacking a second list on top.
        listFragment = (SubConversationListFragment) getChildFragmentManager().findFragmentById(R.id.fr_subConversationList);
        if (listFragment == null) {
            listFragment = SubConversationListFragment.newInstance(new ArrayList<ConversationItem>());
            // commitNow attaches the child synchronously, so it exists before the listener is
            // registered and before the first load below.
            getChildFragmentManager().beginTransaction().replace(R.id.fr_subConversationList, listFragment).commitNow();
        }
        listFragment.setHandleUnescape(true);
        // Routes the child's onRefresh and item clicks back to this fragment.
        listFragment.registerSubConversationBehaviorListener(this);
        WeaverIMClient.registerNoticeHandler(noticeHandler);
        WeaverIM.registerPermissionBroadcast(requireContext(), refreshReceiver,
                new IntentFilter(IntentActions.ACTION_REFRESH_CONVERSATION_LIST));
        // Registering delivers any stored StickFreshConversations at once (EventBus sticky
        // delivery). If login has already happened, the list can load here and again on the next
        // line.
        EventBus.getDefault().register(this);
        loadConversations();
    }

    @Override
    public void onDestroyView() {
        // Each unregistration mirrors a registration in onViewCreated. Dropping the handler's
        // callbacks discards reloads that were posted from the engine thread but have not yet run.
        EventBus.getDefault().unregister(this);
        WeaverIMClient.unregisterNoticeHandler(noticeHandler);
        requireContext().unregisterReceiver(refreshReceiver);
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /** Posted (sticky) once the IM login succeeded. */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onFreshConversations(StickFreshConversations event) {
        // Sticky, so a fragment created after login still receives the last login event when it
        // registers.
        loadConversations();
    }

    /** Posted by the chat when the user is no longer in a group (destroyed, or removed): its conversation goes. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteConversation(DeleteConversationEvent event) {
        // Only group conversations can match: items with no chatTarget or with group id 0 are
        // skipped. The id is compared as text, so group 1024 matches an event id of "1024". The
        // cache entry is removed at once, and the list reloads only after the server deletion
        // completes.
        for (ConversationItem item : ConversationCache.getCacheConversationItems()) {
            if (item.chatTarget != null && item.chatTarget.getGroupId() != 0
                    && String.valueOf(item.chatTarget.getGroupId()).equals(event.getGroupId())) {
                ConversationCache.remove(item.chatTarget);
                WeaverIMClient.getInstance().deleteConversation(item.chatTarget)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::loadConversations,
                                throwable -> AppLog.e(TAG, "delete conversation: " + throwable.getMessage()));
            }
        }
    }

    private void loadConversations() {
        // Some triggers are asynchronous; without a view there is no child list to fill, so these
        // calls do nothing.
        if (getView() == null) {
            return;
        }
        WeaverIMClient.getInstance().getConversationList()
                .observeOn(AndroidSchedulers.mainThread())
                .as(this.<List<ConversationItem>>autoBindLifecycle())
                .subscribe(items -> {
                    if (listFragment != null) {
                        listFragment.setConversationItems(items);
                    }
                    // The badge is updated after every successful load, even when listFragment is
                    // null.
                    WeaverIMClient.getInstance().updateHwBadgeNumber();
                }, throwable -> AppLog.e(TAG, "conversation list: " + throwable.getMessage()));
    }

    @Override
    public void onRefresh() {
        // The child list's refresh request uses the same load path as every other trigger.
        loadConversations();
    }

    @Override
    public void onViewCreated(View view) {
    }

    @Override
    public void onSubConversationItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A null item is skipped, so no chat is opened for it.
        ConversationItem item = (ConversationItem) adapter.getItem(position);
        if (item != null) {
            AppLandModeManager.getInstance().startConversation(getActivity(), item, null);
        }
    }
}
