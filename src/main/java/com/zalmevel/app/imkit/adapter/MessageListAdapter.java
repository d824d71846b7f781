/*
 * Shows a list of UIMessage in a RecyclerView, one AbstractMessageView per row. getItemViewType
 * maps each message to a view type through MessageViewType, onCreateViewHolder builds the matching
 * view, and onBindViewHolder pushes the message and the adapter-wide settings into it before it
 * redraws. The chat target, untouchable flag and listener are plain fields read only at bind time,
 * so a change reaches rows only when they are bound again. The list is kept by reference, not
 * copied, so callers that change getData() must notify the adapter themselves.
 */
package com.zalmevel.app.imkit.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevel.app.imkit.widget.chat.AbstractMessageView;
import com.zalmevel.app.imkit.widget.chat.MessageViewType;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.UIMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * List of chat messages, one bubble per row (see {@link MessageViewType}).
 */
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageViewHolder> {

    /** Listener of the rows; a read-only list also reports taps anywhere on a bubble. */
    public interface MessageAdapterListener extends AbstractMessageView.MessageViewListener {
        void onWholeMessageViewClick(View view, UIMessage message);
    }

    /** Tells the rows where the input bar is, so popups open above it. */
    public interface InputLayoutPosListenering {
        int getInputLayoutPosY();
    }

    /**
     * Same list object the caller passed, or a fresh empty one for null; getItemCount and both
     * position lookups index into it.
     */
    private final List<UIMessage> messages;
    private ChatTarget chatTarget;
    /**
     * Stored inverted: rows get setTouchable(!untouchable), so the default false leaves rows
     * touchable.
     */
    private boolean untouchable;
    /**
     * Not passed to the views in onBindViewHolder; it is only stored and returned by
     * isHideReadStatus.
     */
    private boolean hideReadStatus;
    /**
     * Only stored and handed back by getPosListenering; nothing in this adapter calls it.
     */
    private InputLayoutPosListenering posListenering;
    private AbstractMessageView.MessageViewListener listener;

    public MessageListAdapter(List<UIMessage> messages) {
        this.messages = messages != null ? messages : new ArrayList<UIMessage>();
    }

    public void setChatTarget(ChatTarget chatTarget) {
        this.chatTarget = chatTarget;
    }

    /** Rows show the messages only: no menus, no clicks into the messages. */
    public void setUntouchable(boolean untouchable) {
        this.untouchable = untouchable;
    }

    public void setHideReadStatus(boolean hideReadStatus) {
        this.hideReadStatus = hideReadStatus;
    }

    public boolean isHideReadStatus() {
        return hideReadStatus;
    }

    public void setPosListenering(InputLayoutPosListenering posListenering) {
        this.posListenering = posListenering;
    }

    public InputLayoutPosListenering getPosListenering() {
        return posListenering;
    }

    public void setMessageListener(AbstractMessageView.MessageViewListener listener) {
        this.listener = listener;
    }

    public List<UIMessage> getData() {
        return messages;
    }

    @Override
    public int getItemViewType(int position) {
        // The returned id comes back as viewType in onCreateViewHolder, so getMessageType and
        // getMessageView must agree on every id.
        return MessageViewType.getMessageType(messages.get(position), 0);
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cast holds only if getMessageView returns an AbstractMessageView for every type; any
        // other view fails here with ClassCastException.
        AbstractMessageView view = (AbstractMessageView) MessageViewType.getMessageView(parent, viewType);
        // RecyclerView.LayoutParams are needed because the view becomes a direct child of the
        // RecyclerView; full width with wrapped height lets each bubble size its own row.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        // Views are reused across positions, so every setting is set again on each bind; refreshUI
        // comes last so it draws from the complete state.
        AbstractMessageView view = holder.messageView;
        view.setMessage(messages.get(position));
        view.setChatTarget(chatTarget);
        view.setTouchable(!untouchable);
        view.setMessageViewListener(listener);
        view.refreshUI();
    }

    @Override
    public void onViewRecycled(@NonNull MessageViewHolder holder) {
        super.onViewRecycled(holder);
        // Forwarded to the view after the base class handling, so the view learns it has left the
        // screen.
        holder.messageView.onViewRecycled();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Keeps the typed view so binding needs no cast of itemView.
     */
    static class MessageViewHolder extends RecyclerView.ViewHolder {
        final AbstractMessageView messageView;

        MessageViewHolder(AbstractMessageView itemView) {
            super(itemView);
            this.messageView = itemView;
        }
    }
}
