/*
 * Shows a list of conversations handed over from outside instead of loading them. newInstance puts
 * them into the arguments, onCreateView builds a RecyclerView and an adapter from them, and
 * setConversationItems later writes a new list both into the arguments and into the adapter if one
 * exists. Because the list lives in the arguments, a view created again shows the latest list.
 * Taps and view creation are forwarded to the registered SubConversationBehaviorListener, which
 * must be registered before onViewCreated to hear about the view. Titles and summaries go through
 * display, which decodes HTML only after setHandleUnescape(true).
 */
package com.zalmevel.app.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imkit.adapter.BaseAdapter;
import com.zalmevel.app.imkit.listener.SubConversationBehaviorListener;
import com.zalmevel.app.imkit.widget.LinearLayoutManager;
import com.zalmevel.app.imlib.domain.ConversationItem;
import com.zalmevel.app.imlib.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A fixed list of conversations (e.g. the chats of the other teams), shown inside a host page:
 * avatar, title, last message summary, time and unread count. Taps go to the host through
 * {@link SubConversationBehaviorListener}.
 */
public class SubConversationListFragment extends UriFragment {

    /**
     * Arguments key of the ArrayList of ConversationItem to show.
     */
    private static final String EXTRA_ITEMS = "EXTRA_ITEMS";

    private SubConversationBehaviorListener behaviorListener;
    private boolean handleUnescape;
    private boolean fromSwitchTeam;
    private SubConversationAdapter adapter;

    public static SubConversationListFragment newInstance(ArrayList<ConversationItem> items) {
        SubConversationListFragment fragment = new SubConversationListFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(EXTRA_ITEMS, items);
        fragment.setArguments(args);
        return fragment;
    }

    /** Titles and summaries contain HTML escapes (&amp;amp; ...) to be decoded for display. */
    public void setHandleUnescape(boolean handleUnescape) {
        this.handleUnescape = handleUnescape;
    }

    /** The list is shown in the team switcher. */
    public void isFromSwitchTeam(boolean fromSwitchTeam) {
        this.fromSwitchTeam = fromSwitchTeam;
    }

    public void registerSubConversationBehaviorListener(SubConversationBehaviorListener listener) {
        this.behaviorListener = listener;
    }

    /** Replaces the conversations shown (e.g. after the host reloaded them). */
    public void setConversationItems(List<ConversationItem> items) {
        // Copies the caller's list, so later changes to it are not shown; null gives an empty
        // list.
        ArrayList<ConversationItem> list = items != null ? new ArrayList<>(items) : new ArrayList<ConversationItem>();
        // Without arguments, as when the fragment was not made by newInstance, the new list is
        // kept only by the adapter.
        if (getArguments() != null) {
            getArguments().putParcelableArrayList(EXTRA_ITEMS, list);
        }
        // Before onCreateView there is no adapter, so only the arguments carry the list to it.
        if (adapter != null) {
            adapter.setNewData(list);
        }
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Missing arguments or a missing key give an empty list.
        List<ConversationItem> items = getArguments() != null
                ? getArguments().<ConversationItem>getParcelableArrayList(EXTRA_ITEMS) : null;
        adapter = new SubConversationAdapter(items != null ? items : new ArrayList<ConversationItem>());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                // With no listener registered, taps are ignored.
                if (behaviorListener != null) {
                    behaviorListener.onSubConversationItemClick(a, view, position);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host gets the RecyclerView built in onCreateView, once for each view creation.
        if (behaviorListener != null) {
            behaviorListener.onViewCreated(view);
        }
    }

    @Override
    protected void initFragment(Uri uri) {
        // The list is given at creation; the Uri only names the folder it belongs to.
    }

    /**
     * Null becomes empty text. With unescaping on, the text is parsed as HTML and reduced to plain
     * text, so "A &amp; B" becomes "A & B", and tags are dropped along with their styling.
     */
    private CharSequence display(String text) {
        if (text == null) {
            return "";
        }
        return handleUnescape ? Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString() : text;
    }

    private class SubConversationAdapter extends BaseAdapter<ConversationItem, BaseViewHolder> {

        SubConversationAdapter(List<ConversationItem> data) {
            super(R.layout.et_list_item_sub_conversation, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, ConversationItem item) {
            // A non-empty remark takes the place of the title.
            helper.setText(R.id.et_tv_title, display(TextUtils.isEmpty(item.remark) ? item.title : item.remark));
            helper.setText(R.id.et_tv_content, display(item.subTitle));
            // A time of 0 or less leaves the field blank.
            helper.setText(R.id.et_tv_time, item.updateTime > 0 ? DateTimeUtils.getDateTimeDisplay(item.updateTime) : "");
            boolean showUnread = item.unreadCount > 0;
            // The text is capped above 99: 120 shows "99+" and 7 shows "7". The view's visibility
            // then follows whether the count is above 0.
            helper.setText(R.id.tv_unread_count, item.unreadCount > 99 ? "99+" : String.valueOf(item.unreadCount));
            helper.setGone(R.id.tv_unread_count, showUnread);
            getAvatarTask(mContext).render(item.chatTarget, (android.widget.ImageView) helper.getView(R.id.et_avatar));
        }
    }
}
