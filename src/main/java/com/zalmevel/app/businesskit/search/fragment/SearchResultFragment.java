/*
 * Runs an advanced message search and shows the result in two levels: chats with hit counts, then
 * one chat's messages. newInstance stores the chat, the search parameters and the embedded flag as
 * arguments. onCreate reads them back, onViewCreated builds the list and starts the search, and
 * search(String) repeats it with a new keyword. The SessionClient callback is wrapped in an RxJava
 * Single, mapped to per-chat rows and observed on the main thread; the Single is disposed when a
 * new search starts or the view is destroyed.
 */
package com.zalmevel.app.businesskit.search.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.callback.result.RawMsgAdvanceSessionResult;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.ConversationItem;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.domain.mapper.ConversationItemMapper;
import com.zalmevel.app.imlib.domain.mapper.MessageMapper;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.Message;
import com.zalmevel.app.imlib.sdk.param.MsgAdvanceParam;
import com.zalmevel.app.imlib.sdk.request.SessionClient;
import com.zalmevel.app.util.log.AppLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Results of a message search (kOPMsgAdvSearch) for the keyword of a {@link MsgAdvanceParam}.
 * Without a chat it lists the chats that hold hits with their hit count, and a chat opens its
 * hits; with a chat it lists that chat's matching messages. A message opens the chat at that
 * message. Embedded (shown inside another page's container) it has no title row of its own.
 */
public class SearchResultFragment extends Fragment {

    private static final String TAG = "SearchResultFragment";
    private static final String ARG_CHAT_TARGET = "chatTarget";
    private static final String ARG_PARAM = "msgAdvanceParam";
    private static final String ARG_EMBEDDED = "embedded";

    /**
     * When set, only this chat's hits are kept, and its messages are listed directly instead of a
     * chat list.
     */
    private ChatTarget chatTarget;
    private MsgAdvanceParam param;
    private boolean embedded;

    private TextView titleView;
    private TextView emptyView;
    /**
     * Holds ResultRow and UIMessage entries alike; the adapter and onRowClick branch on the type.
     */
    private final List<Object> rows = new ArrayList<>();
    /**
     * The last chat-level result, kept so that tapping the title returns to it from a chat's
     * messages.
     */
    private final List<ResultRow> sessionRows = new ArrayList<>();
    /**
     * The chat whose messages are on screen, or null while chats are listed.
     */
    private ResultRow openedSession;
    private RecyclerView.Adapter<RowHolder> adapter;
    /**
     * The running search. It is disposed before the next one starts, so an older result cannot
     * replace a newer one.
     */
    private Disposable searching;

    public static SearchResultFragment newInstance(ChatTarget chatTarget, MsgAdvanceParam param, boolean embedded) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CHAT_TARGET, chatTarget);
        args.putParcelable(ARG_PARAM, param);
        args.putBoolean(ARG_EMBEDDED, embedded);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            chatTarget = args.getParcelable(ARG_CHAT_TARGET);
            param = args.getParcelable(ARG_PARAM);
            embedded = args.getBoolean(ARG_EMBEDDED);
        }
        // After this, param is never null; a new default MsgAdvanceParam is used when none was
        // passed.
        if (param == null) {
            param = new MsgAdvanceParam();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_result, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.search_result_title);
        emptyView = view.findViewById(R.id.search_result_empty);
        RecyclerView list = view.findViewById(R.id.search_result_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RowAdapter();
        list.setAdapter(adapter);
        // Tapping the title goes back from a chat's messages to the chat list, but only when no
        // fixed chat was given.
        titleView.setOnClickListener(v -> {
            if (openedSession != null && chatTarget == null) {
                openedSession = null;
                showRows(new ArrayList<Object>(sessionRows));
            }
        });
        search();
    }

    /** Runs the search again with a new keyword. */
    public void search(String keyword) {
        // The keyword is kept even before the view exists, and onViewCreated then searches with
        // it.
        param.setKeyword(keyword);
        if (getView() != null) {
            search();
        }
    }

    private void search() {
        if (searching != null) {
            searching.dispose();
        }
        // Every new search starts back at the chat level.
        openedSession = null;
        // An empty keyword clears both levels without a request.
        if (TextUtils.isEmpty(param.getKeyword())) {
            sessionRows.clear();
            showRows(new ArrayList<>());
            return;
        }
        searching = Single.<RawMsgAdvanceSessionResult>create(emitter -> {
            boolean sent = SessionClient.getInstance().SearchMsgAdvanceSession(param, new ResultCallback<RawMsgAdvanceSessionResult>() {
                @Override
                public void onSuccess(RawMsgAdvanceSessionResult result) {
                    // A null result becomes an empty one, so toSessionRows always gets an object.
                    emitter.onSuccess(result == null ? new RawMsgAdvanceSessionResult() : result);
                }

                @Override
                public void onError(ErrorMsg errorMsg) {
                    // tryOnError does nothing once the Single is disposed, instead of passing the
                    // error to RxJava's global handler.
                    emitter.tryOnError(errorMsg.toThrowable());
                }
            });
            // When SessionClient does not accept the request, no callback will come, so the Single
            // fails here instead.
            if (!sent) {
                emitter.tryOnError(new IllegalStateException("search not sent"));
            }
        }).map(this::toSessionRows)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(found -> {
                    sessionRows.clear();
                    sessionRows.addAll(found);
                    // With a fixed chat, found holds only that chat's rows. The first row's
                    // messages are shown at once, and with no rows the list is empty.
                    if (chatTarget != null) {
                        openedSession = found.isEmpty() ? null : found.get(0);
                        showRows(openedSession == null ? new ArrayList<>() : new ArrayList<Object>(openedSession.messages));
                    } else {
                        showRows(new ArrayList<Object>(found));
                    }
                }, throwable -> {
                    AppLog.e(TAG, "search: " + throwable.getMessage());
                    // A failed search clears both levels and shows the empty state.
                    sessionRows.clear();
                    showRows(new ArrayList<>());
                });
    }

    /** One row per chat with hits; with a chat given, only that chat. */
    private List<ResultRow> toSessionRows(RawMsgAdvanceSessionResult result) {
        // Builds one ResultRow per chat that has hits. Chats whose session has no info, or that
        // don't map to a chat target, are skipped, and so are other chats when a chat is fixed.
        ConversationItemMapper conversationMapper = new ConversationItemMapper();
        MessageMapper messageMapper = new MessageMapper();
        List<ResultRow> found = new ArrayList<>();
        for (RawMsgAdvanceSessionResult.SessionHits hits : result.getDatas()) {
            if (hits.getSession() == null || hits.getSession().info == null) {
                continue;
            }
            ConversationItem item = conversationMapper.transformImSession(hits.getSession(), true, false);
            if (item == null || item.chatTarget == null || chatTarget != null && !sameChat(item.chatTarget, chatTarget)) {
                continue;
            }
            ResultRow row = new ResultRow();
            row.item = item;
            for (Message message : hits.getMessages()) {
                UIMessage uiMessage = messageMapper.transformMessage(message);
                if (uiMessage != null) {
                    row.messages.add(uiMessage);
                }
            }
            // The count is never below the number of mapped messages; a reported 3 with 5 messages
            // gives 5.
            row.count = Math.max(hits.getCount(), row.messages.size());
            found.add(row);
        }
        return found;
    }

    /**
     * Two targets match on equal conversation type and id, and also need equal cids when a's
     * groupId is 0.
     */
    private static boolean sameChat(ChatTarget a, ChatTarget b) {
        return a.getConversationType() == b.getConversationType()
                && TextUtils.equals(a.getId(), b.getId())
                && (a.getGroupId() != 0 || TextUtils.equals(a.getCid(), b.getCid()));
    }

    private void showRows(List<Object> newRows) {
        // Before onViewCreated there is no adapter, so results that come early are dropped.
        if (adapter == null) {
            return;
        }
        rows.clear();
        rows.addAll(newRows);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        String keyword = param.getKeyword() == null ? "" : param.getKeyword();
        // The title reads per chat while a chat is open, as a message count for a fixed chat, and
        // as chat count plus keyword otherwise.
        if (openedSession != null && chatTarget == null) {
            titleView.setText(getString(R.string.search_result_in_chat, openedSession.item.title, openedSession.count));
        } else if (chatTarget != null) {
            titleView.setText(getString(R.string.search_result_count, rows.size()));
        } else {
            titleView.setText(getString(R.string.search_result_title, rows.size(), keyword));
        }
        // The title hides for an empty keyword and for an embedded page with a fixed chat; an
        // embedded page without a chat still shows it.
        titleView.setVisibility(embedded && chatTarget != null || keyword.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void onRowClick(Object row) {
        if (row instanceof ResultRow) {
            // Opening a chat sets openedSession first, so showRows picks that chat's title text.
            openedSession = (ResultRow) row;
            showRows(new ArrayList<Object>(openedSession.messages));
        } else if (row instanceof UIMessage) {
            // The target is the fixed chat if there is one, else the opened chat. A message with
            // neither does nothing.
            ChatTarget target = chatTarget != null ? chatTarget : openedSession == null ? null : openedSession.item.chatTarget;
            if (target != null && getActivity() != null) {
                AppLandModeManager.getInstance().jumpConversationByMsgId(getActivity(), target, ((UIMessage) row).id);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Stops a search still in flight, so its result does not reach views that are gone.
        if (searching != null) {
            searching.dispose();
        }
        super.onDestroyView();
    }

    /** The hits of one chat. */
    private static class ResultRow {
        ConversationItem item;
        /**
         * The hit total shown on the chat row, never less than the number of messages.
         */
        int count;
        final List<UIMessage> messages = new ArrayList<>();
    }

    private class RowAdapter extends RecyclerView.Adapter<RowHolder> {

        @NonNull
        @Override
        public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RowHolder holder, int position) {
            Object row = rows.get(position);
            if (row instanceof ResultRow) {
                ResultRow sessionRow = (ResultRow) row;
                holder.name.setText(sessionRow.item.title);
                holder.content.setText(getString(R.string.search_result_count, sessionRow.count));
                // The first mapped message's time stands for the whole chat; without messages no
                // time is shown.
                holder.time.setText(sessionRow.messages.isEmpty() ? "" : formatTime(sessionRow.messages.get(0).time));
            } else {
                UIMessage message = (UIMessage) row;
                String sender = message.sender == null ? "" : message.sender.getName();
                holder.name.setText(TextUtils.isEmpty(sender) && message.sender != null ? message.sender.getUid() : sender);
                holder.content.setText(TextUtils.isEmpty(message.content) ? message.entityName : message.content);
                holder.time.setText(formatTime(message.time));
            }
            holder.itemView.setOnClickListener(v -> onRowClick(row));
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }

    private static String formatTime(long millis) {
        // A time of 0 or less gives an empty string; a new formatter is made on each call.
        return millis <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    private static class RowHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView content;
        final TextView time;

        RowHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.search_result_name);
            content = itemView.findViewById(R.id.search_result_content);
            time = itemView.findViewById(R.id.search_result_time);
        }
    }
}
