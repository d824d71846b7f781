/*
 * Shows a picker of the user's group chats as a child fragment, keeps what is picked there, and
 * reports the picked group ids to the host activity. The group list handed to newInstance only
 * raises the picker's selection limit. The child calls back through the add, remove and
 * single-choice methods. Each call rebuilds the result from the whole selection, so the last call
 * sets what the host receives.
 */
package com.zalmevel.app.businesskit.module.message.conversation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.activity.PBaseFragment;
import com.zalmevel.app.businesskit.module.message.model.ConversationItemWithSelected;
import com.zalmevel.app.imlib.callback.result.SearchAdvanceResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Hosts the "my group chats" picker for creating a group chat from existing groups. It holds what
 * is picked; on confirm the host screen gets the picked group ids ("EXTRA_SELECTED_GROUP") as its
 * result.
 */
public class CreateGroupChatWithExistGroupContainerFragment extends PBaseFragment
        implements ForwardBaseListFragment.ISelectConversation {

    /**
     * Insertion-ordered, so the ids in the result follow the order of picking; wrappers are equal
     * by conversation alone, whatever their selected flag.
     */
    private final Set<ConversationItemWithSelected> selected = new LinkedHashSet<>();
    private ArrayList<SearchAdvanceResult> groupList;

    public static CreateGroupChatWithExistGroupContainerFragment newInstance(ArrayList<SearchAdvanceResult> groupList) {
        CreateGroupChatWithExistGroupContainerFragment fragment = new CreateGroupChatWithExistGroupContainerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("EXTRA_GROUP_LIST", groupList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays null without arguments, which adds nothing to the picker's limit.
        groupList = getArguments() == null ? null : getArguments().getParcelableArrayList("EXTRA_GROUP_LIST");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.topic_share_layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SelectExistGroupFragment picker = new SelectExistGroupFragment(null, "FRAGMENT_TYPE_EXIST_GROUP", false);
        Bundle args = new Bundle();
        // The limit grows by one per passed group, e.g. 3 groups give 9 + 3 = 12.
        args.putInt(ForwardBaseListFragment.EXTRA_MAX_NUMBER, ForwardBaseListFragment.DEFAULT_MAX_NUMBER
                + (groupList == null ? 0 : groupList.size()));
        picker.setArguments(args);
        // Must be set before the child reads the selection, or its pages see an empty one.
        picker.setISelectConversation(this);
        getChildFragmentManager().beginTransaction().replace(R.id.topic_layout, picker).commit();
    }

    @Override
    public void addConversationItemWithSelectedSet(Set<ConversationItemWithSelected> addSet) {
        // Removing first swaps in the incoming wrappers, since a set add keeps the old instance
        // when an equal one is present.
        selected.removeAll(addSet);
        selected.addAll(addSet);
        deliver();
    }

    @Override
    public void removeConversationItemWithSelectedSet(Set<ConversationItemWithSelected> removeSet) {
        selected.removeAll(removeSet);
        deliver();
    }

    /** The picker hands its changes back (add, then remove) right before it closes the screen. */
    private void deliver() {
        ArrayList<String> groupIds = new ArrayList<>();
        for (ConversationItemWithSelected row : selected) {
            if (row.getConversationItem() != null && row.getConversationItem().chatTarget != null) {
                // Rows without a conversation or chat target are left out of the result.
                groupIds.add(String.valueOf(row.getConversationItem().chatTarget.getGroupId()));
            }
        }
        Activity activity = getActivity();
        if (activity != null) {
            // Replaces any earlier result, so only the latest selection counts.
            activity.setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_SELECTED_GROUP", groupIds));
        }
    }

    @Override
    public Collection<ConversationItemWithSelected> getSelectedList() {
        // Returns the set itself; the base page copies it before reading.
        return selected;
    }

    @Override
    public void onSingleChoice(ConversationItemWithSelected item) {
        // Earlier picks stay in the set, so their ids are sent along with this one.
        selected.add(item);
        deliver();
        finish();
    }
}
