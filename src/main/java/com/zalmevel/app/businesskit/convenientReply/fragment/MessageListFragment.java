/*
 * Shows a chat message list that cannot be interacted with, built from a static message list the
 * caller must assign before the view is created. The chat target is passed in the fragment
 * arguments and given to the adapter. The top bar is restyled with a black title and icons, and
 * its left button dismisses the parent dialog fragment. When the view is destroyed, the shared
 * list is cleared.
 */
package com.zalmevel.app.businesskit.convenientReply.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.app.basekit.view.TopBar;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.imkit.adapter.MessageListAdapter;
import com.zalmevel.app.imkit.widget.LinearLayoutManager;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.UIMessage;

import java.util.List;

public class MessageListFragment extends PBaseFragment {

    public static final String EXTRA_CHAT_TARGET = "EXTRA_CHAT_TARGET";

    public interface OnBackListener {
        void onBack();
    }

    /**
     * Static and shared by all instances. It is read only when the view is built and reset to null
     * in onDestroyView, so it must be assigned again before each new view.
     */
    public static List<UIMessage> messageList;

    private MessageListAdapter mAdapter;

    private RecyclerView messageListRv;

    private ChatTarget chatTarget;

    /**
     * The chat target goes in the arguments bundle instead of a field, so the fragment framework
     * keeps it when it recreates the fragment.
     */
    public static MessageListFragment newInstance(ChatTarget chatTarget){
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_CHAT_TARGET, chatTarget);
        MessageListFragment messageListFragment = new MessageListFragment();
        messageListFragment.setArguments(bundle);
        return messageListFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_list;
    }

    @Override
    protected boolean showFragTopBar() {
        return true;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        setPadCompat(true);
        initViews(rootView);
    }

    private void initViews(View rootView){

        // If the fragment was made with the constructor instead of newInstance, chatTarget stays
        // null and the adapter receives null.
        if (getArguments() != null){
            chatTarget = getArguments().getParcelable(EXTRA_CHAT_TARGET);
        }

        statusView.setVisibility(View.GONE);
        getTopBar().getMessageMarkUnRead().setVisibility(View.GONE);
        getTopBar().setDefaultBack(false);
        if (getContext() != null){
            getTopBar().setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_repost_confirm_conversation));
        }
        getTopBar().setTitleTextColorInt(Color.BLACK);
        getTopBar().setColorFilterInt(Color.BLACK);
        getTopBar().setToolBarClickListener(new TopBar.ToolBarClickListener() {
            @Override
            public void onClick(View v, TopBar.Type type) {
                // Only the left button is handled. It closes the parent only when the parent is a
                // MessageListDialogFragment, and otherwise the click does nothing.
                if (type == TopBar.Type.LEFT_TYPE){
                    if (getParentFragment() != null){
                        if (getParentFragment() instanceof MessageListDialogFragment){
                            ((MessageListDialogFragment)getParentFragment()).dismissAllowingStateLoss();
                        }
                    }
                }
            }
        });

        mAdapter = new MessageListAdapter(messageList);
        mAdapter.setChatTarget(chatTarget);
        mAdapter.setUntouchable(true);
        mAdapter.setHideReadStatus(true);
        mAdapter.setPosListenering(new MessageListAdapter.InputLayoutPosListenering() {
            @Override
            public int getInputLayoutPosY() {
                return 0;
            }
        });

        messageListRv = rootView.findViewById(R.id.message_list_rv);
        messageListRv.setLayoutManager(new LinearLayoutManager(mContext));
        messageListRv.setAdapter(mAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the static reference to the messages, so the list does not outlive this view.
        messageList = null;
    }

    /**
     * Left empty so that the top bar and status view keep the setup done in initViews.
     */
    @Override
    protected void updateStatusViewAndTopBar() {

    }

}
