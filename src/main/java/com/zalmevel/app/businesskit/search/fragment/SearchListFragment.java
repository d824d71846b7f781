/*
 * Base of the search pages. It owns the keyword box, the row list and the adapter, and each
 * subclass chooses what load searches. onViewCreated reads the chat target, sets up the list,
 * fills the box with initialKeyword and calls load once; every later edit calls load again with
 * the trimmed text. load implementations call searchChats or searchMessages, which query
 * SessionClient and hand rows to show, or go to failed on error. show runs on the main thread and
 * drops results whose keyword no longer matches the box, so a slow earlier search cannot overwrite
 * a newer one.
 */
package com.zalmevel.app.businesskit.search.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.businesskit.util.AppLandModeManager;
import com.zalmevel.app.imlib.callback.ResultCallback;
import com.zalmevel.app.imlib.callback.result.RawSearchAdvanceSessionResult;
import com.zalmevel.app.imlib.callback.result.RawSearchSessionResult;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.ConversationItem;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.domain.mapper.ConversationItemMapper;
import com.zalmevel.app.imlib.domain.mapper.MessageMapper;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.IMSession;
import com.zalmevel.app.imlib.model.SearchMsgItem;
import com.zalmevel.app.imlib.sdk.param.SearchAdvanceParam;
import com.zalmevel.app.imlib.sdk.param.SearchMessageParam;
import com.zalmevel.app.imlib.sdk.param.SearchSessionParam;
import com.zalmevel.app.imlib.sdk.request.SessionClient;
import com.zalmevel.app.util.log.AppLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A search page: a keyword box over a result list. Each change of the keyword searches again; a
 * chat row opens the chat, a message row opens its chat at that message. The pages differ in what
 * they search ({@link #load}).
 */
public abstract class SearchListFragment extends Fragment {

    private static final String TAG = "SearchListFragment";

    /**
     * Read from the arguments in onViewCreated. When it is set, searchMessages keeps only messages
     * from this chat.
     */
    protected ChatTarget chatTarget;
    private EditText keywordView;
    private TextView emptyView;
    /**
     * Backs the default RowAdapter. Only show replaces its contents, and it does so on the main
     * thread.
     */
    protected final List<Row> rows = new ArrayList<>();
    private RecyclerView.Adapter<?> adapter;
    /**
     * show posts through this handler, so rows and views change on the main thread whichever
     * thread the search callback runs on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The keyword the page opens with. */
    protected String initialKeyword() {
        return "";
    }

    /** Whether the page has a keyword box. */
    protected boolean hasKeywordBox() {
        return true;
    }

    /** Searches for the keyword and hands the rows to {@link #show}. */
    protected abstract void load(String keyword);

    /** The list's layout: one row a line. */
    protected RecyclerView.LayoutManager layoutManager() {
        return new LinearLayoutManager(getContext());
    }

    /** The list's adapter over {@link #rows}: a text row each. */
    protected RecyclerView.Adapter<?> adapter() {
        return new RowAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // Stays null when the argument is missing, and then messages from every chat are
            // listed.
            chatTarget = getArguments().getParcelable(AppLandModeManager.KEY_CHAT_TARGET);
        }
        keywordView = view.findViewById(R.id.search_keyword);
        emptyView = view.findViewById(R.id.search_list_empty);
        RecyclerView list = view.findViewById(R.id.search_list);
        list.setLayoutManager(layoutManager());
        // adapter() is called once. show refills rows and notifies whichever adapter this call
        // returned.
        list.setAdapter(adapter = adapter());
        // A hidden box still holds the keyword. show then skips its keyword match, so every result
        // is shown.
        keywordView.setVisibility(hasKeywordBox() ? View.VISIBLE : View.GONE);
        // initialKeyword may return null, for example when a string argument is missing; null
        // becomes an empty keyword.
        String keyword = initialKeyword() == null ? "" : initialKeyword();
        // The text is set before the watcher is added, so this setText does not trigger load; the
        // explicit load at the end starts the first search.
        keywordView.setText(keyword);
        keywordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, deletions included, starts a new search at once. Results that arrive
                // after the text has changed again are dropped in show.
                load(s.toString().trim());
            }
        });
        load(keyword.trim());
    }

    private String currentKeyword() {
        // Trimmed like the keywords given to load, so show matches a box holding " abc " against
        // the keyword "abc".
        return keywordView == null ? "" : keywordView.getText().toString().trim();
    }

    /** Shows the rows found for the keyword, unless the keyword has changed since. */
    protected void show(String keyword, List<Row> found) {
        mainHandler.post(() -> {
            // Skips when the view is gone, or, on pages with a box, when the box now holds another
            // keyword; results for "ab" that arrive after the box reads "abc" are dropped.
            if (getView() == null || hasKeywordBox() && !TextUtils.equals(keyword, currentKeyword())) {
                return;
            }
            rows.clear();
            rows.addAll(found);
            adapter.notifyDataSetChanged();
            // The empty note appears only after a search that found nothing. With a box and an
            // empty keyword it stays hidden; without a box it appears whenever there are no rows.
            emptyView.setVisibility(rows.isEmpty() && (!keyword.isEmpty() || !hasKeywordBox()) ? View.VISIBLE : View.GONE);
        });
    }

    /**
     * Message rows jump to that message in their chat, and chat rows open the conversation.
     * Nothing happens once the fragment has no Activity.
     */
    protected void onRowClick(Row row) {
        if (getActivity() == null) {
            return;
        }
        if (row.message != null) {
            AppLandModeManager.getInstance().jumpConversationByMsgId(getActivity(), row.target, row.message.id);
        } else {
            AppLandModeManager.getInstance().startConversation(getActivity(), row.chat, null);
        }
    }

    /** Chats whose name holds the keyword: kOPSearchAdvance when advance, else kOPSearchSession. */
    protected void searchChats(String keyword, boolean advance) {
        // An empty keyword clears the list without sending a request.
        if (keyword.isEmpty()) {
            show(keyword, new ArrayList<>());
            return;
        }
        // sent tells whether SessionClient accepted the request. false is handled like an error,
        // because then no callback is expected.
        boolean sent;
        if (advance) {
            sent = SessionClient.getInstance().SearchAdvanceSession(new SearchAdvanceParam(keyword), new ResultCallback<RawSearchAdvanceSessionResult>() {
                @Override
                public void onSuccess(RawSearchAdvanceSessionResult result) {
                    show(keyword, chatRows(result == null ? null : result.datas));
                }

                @Override
                public void onError(ErrorMsg errorMsg) {
                    failed(keyword, errorMsg);
                }
            });
        } else {
            sent = SessionClient.getInstance().SearchSession(new SearchSessionParam(keyword), new ResultCallback<RawSearchSessionResult>() {
                @Override
                public void onSuccess(RawSearchSessionResult result) {
                    show(keyword, chatRows(result == null ? null : result.datas));
                }

                @Override
                public void onError(ErrorMsg errorMsg) {
                    failed(keyword, errorMsg);
                }
            });
        }
        if (!sent) {
            failed(keyword, null);
        }
    }

    /**
     * Turns sessions into chat rows. It skips null sessions, sessions without info, and items the
     * mapper returns without a chat target; a null list gives no rows.
     */
    private List<Row> chatRows(List<IMSession> sessions) {
        List<Row> found = new ArrayList<>();
        if (sessions == null) {
            return found;
        }
        ConversationItemMapper mapper = new ConversationItemMapper();
        for (IMSession session : sessions) {
            ConversationItem item = session == null || session.info == null ? null : mapper.transformImSession(session, true, false);
            if (item != null && item.chatTarget != null) {
                Row row = new Row();
                row.chat = item;
                row.target = item.chatTarget;
                row.title = item.title;
                found.add(row);
            }
        }
        return found;
    }

    /** Messages holding the keyword (kOPSearchMsg); with a chat given, only that chat's. */
    protected void searchMessages(String keyword) {
        if (keyword.isEmpty()) {
            show(keyword, new ArrayList<>());
            return;
        }
        boolean sent = SessionClient.getInstance().SearchMessage(new SearchMessageParam(keyword), new ResultCallback<List<SearchMsgItem>>() {
            @Override
            public void onSuccess(List<SearchMsgItem> result) {
                List<Row> found = new ArrayList<>();
                ConversationItemMapper conversationMapper = new ConversationItemMapper();
                MessageMapper messageMapper = new MessageMapper();
                // A null result counts as no hits.
                for (SearchMsgItem hit : result == null ? new ArrayList<SearchMsgItem>() : result) {
                    ConversationItem item = hit.session == null || hit.session.info == null ? null
                            : conversationMapper.transformImSession(hit.session, true, false);
                    UIMessage message = messageMapper.transformMessage(hit.msg);
                    // A hit is dropped when its session or message doesn't map, when a chat is set
                    // and the hit comes from another chat, or when accept rejects it.
                    if (item == null || item.chatTarget == null || message == null
                            || chatTarget != null && !sameChat(item.chatTarget, chatTarget) || !accept(message)) {
                        continue;
                    }
                    found.add(messageRow(item.chatTarget, message));
                }
                show(keyword, found);
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                failed(keyword, errorMsg);
            }
        });
        if (!sent) {
            failed(keyword, null);
        }
    }

    /** Whether a found message is listed. */
    protected boolean accept(UIMessage message) {
        // Keeps every message by default; SearchMessageMainFragment narrows this to one sender.
        return true;
    }

    protected static Row messageRow(ChatTarget target, UIMessage message) {
        Row row = new Row();
        row.target = target;
        row.message = message;
        String sender = message.sender == null ? "" : message.sender.getName();
        // When the sender's name is empty the uid is shown instead, and with no sender the title
        // is empty.
        row.title = TextUtils.isEmpty(sender) && message.sender != null ? message.sender.getUid() : sender;
        // Messages without text show their entityName instead.
        row.content = TextUtils.isEmpty(message.content) ? message.entityName : message.content;
        row.time = message.time;
        return row;
    }

    /**
     * Both error callbacks and an unsent request end here. The list is cleared for that keyword,
     * still subject to show's stale-keyword check.
     */
    protected void failed(String keyword, ErrorMsg errorMsg) {
        AppLog.e(TAG, "search failed: " + (errorMsg == null ? "not sent" : errorMsg.getErrorMsg()));
        show(keyword, new ArrayList<>());
    }

    /**
     * Two targets match on equal conversation type and id, and also need equal cids when a's
     * groupId is 0. For example, two targets with the same type and id, groupId 0 and different
     * cids count as different chats.
     */
    private static boolean sameChat(ChatTarget a, ChatTarget b) {
        return a.getConversationType() == b.getConversationType()
                && TextUtils.equals(a.getId(), b.getId())
                && (a.getGroupId() != 0 || TextUtils.equals(a.getCid(), b.getCid()));
    }

    /** A chat (chat set) or a message of a chat (message set). */
    protected static class Row {
        /**
         * Set only for chat rows. Message rows set message instead, and onRowClick tells the two
         * apart by message.
         */
        ConversationItem chat;
        ChatTarget target;
        UIMessage message;
        String title;
        String content;
        long time;
    }

    private class RowAdapter extends RecyclerView.Adapter<RowHolder> {

        @NonNull
        @Override
        public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RowHolder holder, int position) {
            Row row = rows.get(position);
            holder.name.setText(row.title);
            holder.content.setText(row.content == null ? "" : row.content);
            holder.content.setVisibility(TextUtils.isEmpty(row.content) ? View.GONE : View.VISIBLE);
            // A time of 0 or less shows nothing; otherwise the milliseconds are formatted in the
            // default locale.
            holder.time.setText(row.time <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(row.time)));
            // The listener is set again on each bind, so a recycled holder opens the row it shows
            // now.
            holder.itemView.setOnClickListener(v -> onRowClick(row));
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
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
