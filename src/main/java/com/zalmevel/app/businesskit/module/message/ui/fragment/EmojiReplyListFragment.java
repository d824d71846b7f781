/*
 * Lists the users who reacted to one message with an emoji. Starting from the "source" and "msgId"
 * arguments, it fetches the message's emoji replies, merges them into a list of unique users,
 * resolves their user info on the io scheduler and hands the result to the adapter on the main
 * thread. The single chain is held in a CompositeDisposable that is cleared when the view is
 * destroyed.
 */
package com.zalmevel.app.businesskit.module.message.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.app.imkit.adapter.EmojiReplyListAdapter;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.model.EmojiList;
import com.zalmevel.app.imlib.model.EmojiReplyMsgSource;
import com.zalmevel.app.imlib.model.MsgEmojiReplyData;
import com.zalmevel.app.imlib.model.User;
import com.zalmevel.app.util.log.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The users who set emoji replies on a message (AppLandModeManager.startEmojiReplyList): one row
 * each with avatar and name. Arguments: "chatId", "msgId", "source" (the message's chat).
 */
public class EmojiReplyListFragment extends Fragment {

    private static final String TAG = "EmojiReplyListFragment";

    /**
     * Created once per fragment instance and attached to each new RecyclerView that onCreateView
     * builds.
     */
    private final EmojiReplyListAdapter adapter = new EmojiReplyListAdapter(new ArrayList<>());
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setBackgroundColor(Color.WHITE);
        // A clickable view consumes touches, so taps on empty rows do not reach views underneath
        // the list.
        list.setClickable(true);
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When arguments are missing, an empty bundle is used, so a null source and a null msgId
        // are passed on unchanged.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        EmojiReplyMsgSource source = args.getParcelable("source");
        // The chain is added to the composite so that onDestroyView can stop a result that arrives
        // late.
        disposables.add(WeaverIMClient.getInstance()
                .getMsgEmojiReply(source, Collections.singletonList(args.getString("msgId")))
                .flatMap(data -> WeaverIMClient.getUserInfoProvider().getUserInfo(users(data)).subscribeOn(Schedulers.io()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(adapter::setNewData, e -> AppLog.e(TAG, "emoji reply users: " + e.getMessage())));
    }

    /** Each user who set an emoji on the message, once. */
    private static List<User> users(MsgEmojiReplyData data) {
        // Keyed by "cid|uid". A user who set two different emojis appears once, at the position of
        // their first emoji, because LinkedHashMap keeps first-insertion order when a key is
        // overwritten.
        Map<String, User> users = new LinkedHashMap<>();
        // A null emoji list or a null user list counts as empty, so the result can be empty but is
        // never null.
        for (EmojiList emoji : data.getList() == null ? new ArrayList<EmojiList>() : data.getList()) {
            for (User user : emoji.users == null ? new ArrayList<User>() : emoji.users) {
                users.put(user.getCid() + "|" + user.getUid(), user);
            }
        }
        return new ArrayList<>(users.values());
    }

    @Override
    public void onDestroyView() {
        // clear() rather than dispose() keeps the composite usable for the next view if the
        // fragment's view is recreated.
        disposables.clear();
        super.onDestroyView();
    }
}
