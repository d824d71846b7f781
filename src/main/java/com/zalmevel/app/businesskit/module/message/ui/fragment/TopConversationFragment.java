/*
 * Lists the items that MessageClient.getTopConversation returns, fetched once when the view is
 * created, and shows each with a name and a switch. Flipping a switch calls setEnabled, which
 * sends the new state. Only on success does it write isenable into the same item object the
 * adapter holds. Either way the list is then redrawn, so each switch shows the item's stored
 * state. Every request is kept in one CompositeDisposable that onDestroyView clears.
 */
package com.zalmevel.app.businesskit.module.message.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesslib.module.message.client.MessageClient;
import com.zalmevel.app.businesslib.module.message.client.result.GetTopConversationData;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.rx.RxThreadUtils;

import java.util.ArrayList;

import io.reactivex.disposables.CompositeDisposable;

/**
 * "显示设置" of the switch-team panel: the apps that may be pinned above the conversation list
 * (MessageClient.getTopConversation), each with a switch that pins or unpins it
 * (MessageClient.setTopConversation; isenable 2 on, 1 off).
 */
public class TopConversationFragment extends Fragment {

    private static final String TAG = "TopConversationFragment";

    /**
     * Holds the initial load and every pending switch request, so that onDestroyView can stop
     * callbacks from reaching the list after the view is gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final TopConversationAdapter adapter = new TopConversationAdapter();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_top_conversation, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.top_conversation_title)).setText(LanguageUtil.getTextFromId("79560", "显示设置"));
        RecyclerView list = view.findViewById(R.id.top_conversation_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        // A null data list becomes an empty one, so the adapter never gets null; a failure is only
        // logged and leaves the list empty.
        disposables.add(MessageClient.getInstance().getTopConversation(WeaverIMClient.getInstance().isImCreateThirdSession())
                .compose(RxThreadUtils.singleToMain())
                .subscribe(result -> adapter.setNewData(result.getData() == null ? new ArrayList<>() : result.getData()),
                        e -> AppLog.e(TAG, "top conversations: " + e)));
    }

    private void setEnabled(GetTopConversationData item, boolean enabled) {
        disposables.add(MessageClient.getInstance().setTopConversation(String.valueOf(item.getId()), enabled)
                .compose(RxThreadUtils.singleToMain())
                .subscribe(result -> {
                    // isenable changes only after the server accepts; for a null or unsuccessful
                    // result the item keeps its old value.
                    if (result != null && result.isSuccess()) {
                        item.setIsenable(enabled ? 2 : 1);
                    }
                    // Rebinding resets each switch from isenable, so after a failure the switch
                    // the user just flipped springs back to the stored state.
                    adapter.notifyDataSetChanged();
                }, e -> {
                    AppLog.e(TAG, "set top conversation: " + e);
                    adapter.notifyDataSetChanged();
                }));
    }

    @Override
    public void onDestroyView() {
        // clear() rather than dispose() keeps the container usable if the view is created again.
        disposables.clear();
        super.onDestroyView();
    }

    private class TopConversationAdapter extends BaseQuickAdapter<GetTopConversationData, BaseViewHolder> {

        TopConversationAdapter() {
            super(R.layout.item_top_conversation, new ArrayList<>());
        }

        @Override
        protected void convert(BaseViewHolder helper, GetTopConversationData item) {
            helper.setText(R.id.top_conversation_name, item.getName());
            Switch toggle = helper.getView(R.id.top_conversation_switch);
            // Rows are recycled, so the old listener is removed first; otherwise setChecked below
            // would fire setEnabled for the row's previous item or start a request for this one.
            toggle.setOnCheckedChangeListener(null);
            toggle.setChecked(item.getIsenable() == 2);
            toggle.setOnCheckedChangeListener((button, checked) -> setEnabled(item, checked));
        }
    }
}
