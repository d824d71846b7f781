/*
 * Lists the picture messages of one chat as a four-column grid with no keyword box, and fills the
 * inherited list through show and failed. load first checks the chat target and the requested
 * kind. It then asks ConversationFragment.requestHistory for a single page of up to PAGE_SIZE
 * messages, starting at "0". Each returned message is mapped to a UIMessage and then to a row, and
 * the rows go to show. The adapter binds each row as a thumbnail and passes a tap on it to
 * onRowClick. Only the image kind yields messages; any other type gives an empty result.
 */
package com.zalmevel.app.businesskit.search.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.app.businesskit.R;
import com.zalmevel.app.imkit.constants.SearchMessageType;
import com.zalmevel.app.imkit.fragment.ConversationFragment;
import com.zalmevel.app.imkit.widget.chat.ImageMessageView;
import com.zalmevel.app.imlib.callback.PageResultCallback;
import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.domain.mapper.MessageMapper;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.Message;
import com.zalmevel.app.imlib.constant.ConversationType;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one kind in a chat, newest first (kOPGetSingleMsgByKind for a one-to-one chat,
 * kOPGetGroupMsg of that kind for a group chat), pictures as a grid of thumbnails; a message opens the chat at it.
 * Arguments: "chatTarget", "type" ({@link SearchMessageType}).
 */
public class TypedMessageFragment extends SearchListFragment {

    /**
     * load asks for one page only, so one call yields at most this many rows.
     */
    private static final int PAGE_SIZE = 100;

    @Override
    protected boolean hasKeywordBox() {
        // Returning false hides the keyword box; the list depends only on the kind, so load only
        // hands its keyword back to show or failed.
        return false;
    }

    @Override
    protected RecyclerView.LayoutManager layoutManager() {
        return new GridLayoutManager(getContext(), 4);
    }

    @Override
    protected RecyclerView.Adapter<?> adapter() {
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Each cell is inflated from item_typed_image, and onBindViewHolder casts its root
                // to ImageView, so that layout's root must be an ImageView.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_typed_image, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // rows comes from the base class, and position indexes it directly because
                // getItemCount returns its size.
                Row row = rows.get(position);
                ImageMessageView.load((ImageView) holder.itemView, row.message);
                // The listener is set on every bind, because a recycled view would otherwise keep
                // the click of the row it showed before.
                holder.itemView.setOnClickListener(v -> onRowClick(row));
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        };
    }

    /**
     * A missing argument or any type other than SearchMessageType.image gives 0, which load treats
     * as nothing to list.
     */
    private int kind() {
        Object type = getArguments() == null ? null : getArguments().getSerializable("type");
        return type == SearchMessageType.image ? MsgObject.TYPE_IMAGE : 0;
    }

    @Override
    protected void load(String keyword) {
        // Only one-to-one and group chats are searched; a missing target, any other conversation
        // type or kind 0 shows an empty list at once, with no request.
        boolean group = chatTarget != null && chatTarget.getConversationType() == ConversationType.GROUP;
        if (chatTarget == null || (!chatTarget.isSingleChat() && !group) || kind() == 0) {
            show(keyword, new ArrayList<>());
            return;
        }
        PageResultCallback<Message> callback = new PageResultCallback<Message>() {
            @Override
            public void onSuccess(List<Message> data, boolean isEnd) {
                List<Row> found = new ArrayList<>();
                MessageMapper mapper = new MessageMapper();
                // A null page counts as empty, and messages the mapper cannot turn into a
                // UIMessage are skipped, so found may hold fewer rows than data.
                for (Message message : data == null ? new ArrayList<Message>() : data) {
                    UIMessage ui = mapper.transformMessage(message);
                    if (ui != null) {
                        found.add(messageRow(chatTarget, ui));
                    }
                }
                show(keyword, found);
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                failed(keyword, errorMsg);
            }
        };
        // A false return from requestHistory is reported through failed with a null ErrorMsg;
        // kind() is read again here and gives the same value as in the check above.
        if (!ConversationFragment.requestHistory(chatTarget, "0", PAGE_SIZE, kind(), callback)) {
            failed(keyword, null);
        }
    }
}
