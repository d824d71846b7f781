/*
 * Builds one chat row as a vertical LinearLayout from the left or right row layout, chosen by
 * whether the message is the user's own, and wires taps on the avatar, reply line and read status
 * to a MessageViewListener. The constructor runs init, which subclasses extend to pick up their
 * bubble view. The host then sets the listener, chat target and message and calls refreshUI, which
 * fills the date, sender name, avatar, read status and reply line and then calls the burn,
 * emoji-reply and ding hooks. Tap handlers here do nothing unless touchable is set and both
 * listener and message exist. Bubble backgrounds keep their colour, stroke and bottom radius in a
 * state object tagged on the view, so each can change without resetting the others.
 */
package com.zalmevel.app.imkit.widget.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.roundview.RoundViewDelegate;
import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imkit.autoservice.IAppLandModeService;
import com.zalmevel.app.imkit.utils.DensityUtils;
import com.zalmevel.app.imkit.utils.ImThemeUtils;
import com.zalmevel.app.imkit.utils.MyMarkDown;
import com.zalmevel.app.imkit.widget.PopupMenuAdapter;
import com.zalmevel.app.imkit.widget.avatar.UserInfoRenderTask;
import com.zalmevel.app.imlib.callback.result.IdentityItem;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.domain.UIReplyMessage;
import com.zalmevel.app.imlib.domain.UITxtImgMessage;
import com.zalmevel.app.imlib.model.EmojiList;
import com.zalmevel.app.imlib.model.EmojiReplyData;
import com.zalmevel.app.imlib.model.Ls;
import com.zalmevel.app.imlib.model.MessageOperationMenu;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.utils.Utils;
import com.zalmevel.app.imlib.utils.DateTimeUtils;

import java.util.List;

/**
 * Base of the chat bubbles: one row with the date, avatar, sender name and the bubble. All bubble
 * contents live in the shared row layout (hidden); each subclass shows its own part in
 * {@link #init(Context)} and fills it in {@link #refreshUI()}.
 */
public abstract class AbstractMessageView extends LinearLayout {

    /** What a bubble reports to its host (the chat page, a preview, a share card). */
    public interface MessageViewListener {
        /**
         * Called to display the long-press menu once it has entries; popView is the bubble
         * returned by getContentView.
         */
        void showMoreCardMenuPopWindow(View v, View popView, UIMessage uiMessage, List<MessageOperationMenu> menuList);

        /**
         * Used for the long-press menu only when no PopupMenuAdapter is set; this class always
         * passes position 0.
         */
        List<MessageOperationMenu> getContextMenu(View v, UIMessage item, int position);

        void onMessageFaq(View v, UIMessage uiMessage);

        /**
         * Its return value becomes the avatar long-press result, so true consumes the press.
         */
        boolean onAvatarLongClick(View user, UIMessage uiMessage);

        void onMessageClick(View view, UIMessage uiMessage);

        void onImageClick(View view, UIMessage message);

        void onNoticeImageClick(View view, UIMessage message);

        void onExpressionClick(View view, UIMessage message);

        void onVideoClick(View view, UIMessage message);

        void onFilePreviewClick(View view, UIMessage message);

        void onFileSaveClick(View view, UIMessage message);

        void onFileUploadPause(UIMessage message);

        void onReplyContentClick(View replyContentView, UIMessage message);

        void onFileUploadAgain(UIMessage message);

        void onPopEmojiClick(UIMessage uiMessage, String emojiString);

        void onMessageAddOne(View v, UIMessage message);

        void onAvatarDoubleClick(View user, UIMessage uiMessage);

        void onSummaryAddOne(View v, UIMessage uiMessage);

        void onDingClick(View v, UIMessage message);

        void onMessageResend(View view, UIMessage uiMessage);

        void onRevokeChatHistory(View view, UIMessage message, boolean historyMsgDelete);

        void onRevokeMsgReEdit(View view, UIMessage message);

        void onTxtImgItemClick(View view, UITxtImgMessage message);

        void doBeforeMsgBottomClick(View tvSendingStatus, UIMessage message, MessageOperationMenu menu);

        MyMarkDown getMyMarkDown();

        void onAvatarClick(View user, UIMessage uiMessage);

        int getRoleType();

        void onReadStatusClick(View view, UIMessage uiMessage);

        void onIdentityClick(List<IdentityItem> identityItemList);

        boolean isSupportToCooperateDoc(UIMessage uiMessage);

        void toCooperateDoc(UIMessage uiMessage, boolean isnew);

        void onUnSupportMsgClick(View view, UIMessage uiMessage);

        void onRuleGrayMessageClick(View view, UIMessage uiMessage);

        void onTopicIconClick(View view, UIMessage uiMessage);

        void onRenderRevoke(TextView tvReEdit);

        void handleLsEvent(Ls lsEvent, UIMessage uiMessage, ChatTarget chatTarget);
    }

    protected Context mContext;
    protected UIMessage message;
    /**
     * Fixed at construction, where it picks the row layout, so it cannot change for a reused view.
     */
    protected final boolean myMessage;
    /**
     * Gates the tap and long-press handlers set up here, so false makes the row display-only.
     */
    protected boolean touchable = true;
    protected int colorPrimary;
    /** The user's chosen bubble colour (hex) for own messages. */
    protected String chatBubbleColor;
    protected MessageViewListener mListener;
    protected ChatTarget mChatTarget;
    /** The chat a forwarded message comes from. */
    protected ChatTarget sourceChatTarget;
    /** Row of emoji replies under the bubble. */
    protected View emojiReplyFlowlayout;
    /** Burn-after-reading messages shown in preview: playing or opening them does not burn them. */
    public boolean isBurnPreviewMode;

    protected TextView tvDateTime;
    protected ImageView ivAvatar;
    protected TextView tvSenderName;
    protected ViewGroup contentLayout;
    protected TextView tvBurnTimer;
    private TextView tvReadStatus;
    private TextView tvReplyContent;

    private PopupMenuAdapter popupMenuAdapter;
    private boolean hideSenderName;
    protected boolean isChatHistory;
    protected boolean isRepostConfirm;
    private boolean dingMsg;

    public AbstractMessageView(Context context, boolean isMyMsg) {
        super(context);
        // Set before init because init reads it to choose the layout.
        this.myMessage = isMyMsg;
        // init runs from this constructor, before a subclass's field initializers; subclass fields
        // assigned in init must therefore have no initializer, or it would overwrite them
        // afterwards.
        init(context);
    }

    /** Inflates the shared row; subclasses look up and show their part after calling super. */
    protected void init(Context context) {
        mContext = context;
        setOrientation(VERTICAL);
        colorPrimary = ImThemeUtils.getPrimaryColor(context);
        chatBubbleColor = Utils.getPickColorFromCache();
        if (chatBubbleColor == null || chatBubbleColor.isEmpty()) {
            // Falls back to the theme colour as six hex digits without alpha, e.g. 0xFF3388CC
            // becomes "#3388CC".
            chatBubbleColor = String.format("#%06X", 0xFFFFFF & ImThemeUtils.getChatBubbleColor(context));
        }
        // Attaching to this view makes the layout's children part of the row, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(myMessage ? R.layout.et_item_message_right : R.layout.et_item_message_left,
                this, true);
        tvDateTime = findViewById(R.id.et_tv_date_time);
        ivAvatar = findViewById(R.id.et_avatar);
        tvSenderName = findViewById(R.id.et_tv_sender_name);
        contentLayout = findViewById(R.id.et_content_layout);
        emojiReplyFlowlayout = findViewById(R.id.et_emoji_reply_layout);
        tvBurnTimer = findViewById(R.id.et_tv_burn_timer);
        tvReplyContent = findViewById(R.id.et_tv_reply_content);
        // tvReplyContent is used without a null check here and in refreshUI, so both row layouts
        // must contain it.
        tvReplyContent.setOnClickListener(v -> {
            if (touchable && mListener != null && message != null) {
                mListener.onReplyContentClick(v, message);
            }
        });
        tvReadStatus = findViewById(R.id.et_tv_read_status);
        // The read-status view may be absent from a layout, hence the null check.
        if (tvReadStatus != null) {
            tvReadStatus.setOnClickListener(v -> {
                if (touchable && mListener != null && message != null) {
                    mListener.onReadStatusClick(v, message);
                }
            });
        }
        ivAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touchable && mListener != null && message != null) {
                    mListener.onAvatarClick(v, message);
                }
            }
        });
        ivAvatar.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Short-circuits to false when taps are off or there is no listener or message,
                // leaving the press unconsumed.
                return touchable && mListener != null && message != null && mListener.onAvatarLongClick(v, message);
            }
        });
    }

    /** The bubble of this message type (long-press anchor, ding frame). */
    abstract View getContentView();

    public void setMessage(UIMessage message) {
        this.message = message;
    }

    public UIMessage getMessage() {
        return message;
    }

    public void setMessageViewListener(MessageViewListener listener) {
        this.mListener = listener;
        // Without a PopupMenuAdapter a long-press on the bubble asks the listener for the menu.
        if (popupMenuAdapter == null && getContentView() != null) {
            // A PopupMenuAdapter set earlier keeps its own handler; a null listener removes the
            // long-press handler.
            getContentView().setOnLongClickListener(listener == null ? null : this::showCustomContextMenu);
        }
    }

    public void setChatTarget(ChatTarget chatTarget) {
        this.mChatTarget = chatTarget;
    }

    public void setSourceChatTarget(ChatTarget sourceChatTarget) {
        this.sourceChatTarget = sourceChatTarget;
    }

    public void hideSenderName(boolean hide) {
        this.hideSenderName = hide;
    }

    public void setIsHistory(boolean isHistory) {
        this.isChatHistory = isHistory;
    }

    public boolean isHistory() {
        return isChatHistory;
    }

    /** The view is shown in a forward/share confirmation. */
    public void setRepostConfirm(boolean repostConfirm) {
        this.isRepostConfirm = repostConfirm;
    }

    public boolean isRepostConfirm() {
        return isRepostConfirm;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setDingMsg(boolean dingMsg) {
        this.dingMsg = dingMsg;
    }

    /** A "ding" (urgent reminder) message, drawn in a frame without bubble corners at the bottom. */
    protected boolean isDingMsg() {
        return dingMsg;
    }

    public void setPopupMenuAdapter(PopupMenuAdapter popupMenuAdapter) {
        this.popupMenuAdapter = popupMenuAdapter;
        // The adapter's handler replaces whatever setMessageViewListener installed; setting null
        // removes the long press until a listener is set again.
        View content = getContentView();
        if (content != null) {
            content.setOnLongClickListener(popupMenuAdapter == null ? null : new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return showCustomContextMenu(v);
                }
            });
        }
    }

    /** Shows the long-press menu of the message anchored at the view. */
    protected boolean showCustomContextMenu(View anchor) {
        if (!touchable || message == null) {
            return false;
        }
        // a long press on the bubble takes its whole text, which the menu reads as the selection
        message.selectString = message.content;
        List<MessageOperationMenu> menus = null;
        // The adapter takes precedence; the listener is asked only when no adapter is set.
        if (popupMenuAdapter != null) {
            menus = popupMenuAdapter.createContextMenu(anchor, message);
        } else if (mListener != null) {
            menus = mListener.getContextMenu(anchor, message, 0);
        }
        // A missing or empty menu leaves the press unconsumed.
        if (menus == null || menus.isEmpty()) {
            return false;
        }
        if (mListener != null) {
            mListener.showMoreCardMenuPopWindow(anchor, getContentView(), message, menus);
        }
        // True consumes the long press once a menu exists.
        return true;
    }

    /** Fills the common parts of the row from the message. */
    public void refreshUI() {
        if (message == null) {
            return;
        }
        if (tvDateTime != null) {
            // Visibility is set on every bind, so a reused row never keeps the previous message's
            // date.
            tvDateTime.setVisibility(message.showTime ? VISIBLE : GONE);
            if (message.showTime) {
                tvDateTime.setText(DateTimeUtils.getDateTimeDisplay(message.time));
            }
        }
        if (tvSenderName != null) {
            // A name shows only for others' messages in group chats, unless hidden, and only when
            // the sender is known.
            boolean showName = !myMessage && !hideSenderName && message.sender != null
                    && mChatTarget != null && !mChatTarget.isSingleChat();
            tvSenderName.setVisibility(showName ? VISIBLE : GONE);
            if (showName) {
                tvSenderName.setText(message.sender.getName());
            }
        }
        if (ivAvatar != null && message.sender != null) {
            // A new task is made on each bind with this row's context; the avatar may arrive later
            // if the sender must be looked up.
            UserInfoRenderTask.with(mContext).render(message.sender, ivAvatar, false);
        }
        // Hidden in single chats and in chat-history views.
        if (tvReadStatus != null) {
            // Own group messages (not a local tip without a body, as a revoke notice): who has read them.
            tvReadStatus.setVisibility(mChatTarget != null && !mChatTarget.isSingleChat() && !isHistory()
                    && message.message != null ? VISIBLE : GONE);
        }
        // a reply shows the message it answers above its bubble
        UIReplyMessage reply = message.replyMessage;
        // A reply counts only with a non-empty id; e.g. sender "Ann" and content "ok" give "Ann:
        // ok", and a missing sender gives just "ok".
        boolean showReply = reply != null && !TextUtils.isEmpty(reply.id);
        tvReplyContent.setVisibility(showReply ? VISIBLE : GONE);
        // The text is set to null when hidden, so a reused row drops the old quote.
        tvReplyContent.setText(showReply ? (reply.sender == null ? "" : reply.sender.getName() + ": ")
                + (reply.content == null ? "" : reply.content) : null);
        // The hooks run last, after the common parts, so subclass overrides see the filled row.
        renderBurnMsgViews();
        renderEmojiReplies();
        refreshDingUI();
    }

    /** The emoji replies under the bubble: each emoji with its count, the user's own ones selected. */
    protected void renderEmojiReplies() {
        // instanceof also rejects a null view, so layouts without the emoji row skip this.
        if (!(emojiReplyFlowlayout instanceof ViewGroup)) {
            return;
        }
        ViewGroup layout = (ViewGroup) emojiReplyFlowlayout;
        // Old chips are removed first, so rebinding a reused row does not stack up replies from
        // another message.
        layout.removeAllViews();
        EmojiReplyData replies = message.emojiReplyData;
        boolean show = replies != null && replies.list != null && !replies.list.isEmpty();
        layout.setVisibility(show ? VISIBLE : GONE);
        if (!show) {
            return;
        }
        int padding = DensityUtils.dp2px(4);
        for (EmojiList emoji : replies.list) {
            TextView tv = new TextView(mContext);
            // Each chip shows the emoji and its count, e.g. a count of 3 gives the emoji followed
            // by " 3".
            tv.setText(emoji.emoji + " " + emoji.count);
            tv.setPadding(padding, 0, padding, 0);
            // Selected marks emojis the user sent, as listed in self_emoji.
            tv.setSelected(replies.self_emoji != null && replies.self_emoji.contains(emoji.emoji));
            // a tap lists the users who replied
            tv.setOnClickListener(v -> {
                // The service is looked up on each tap; without it, a chat target or an activity
                // context, the tap does nothing.
                IAppLandModeService service = EmobileServiceLoader.load(IAppLandModeService.class);
                if (touchable && mChatTarget != null && service != null && getContext() instanceof Activity) {
                    service.startEmojiReplyListView((Activity) getContext(), mChatTarget.getId(), message.id,
                            message.message.getEmojiReplyMsgSource());
                }
            });
            layout.addView(tv);
        }
    }

    /** Refreshes with a new text (progress text of an upload, a translation ...). */
    public void refreshUI(String msg) {
        // The base class ignores the text and redoes the whole refresh; subclasses that show the
        // text override this.
        refreshUI();
    }

    /** Switches the bubble between the ding frame and the normal bubble. */
    protected void refreshDingUI() {
    }

    /** Shows the remaining time of a burn-after-reading message that has been opened. */
    protected void renderBurnMsgViews() {
        if (tvBurnTimer == null) {
            return;
        }
        // des "1" marks burn-after-reading; the timer shows only when voiceRed is also set, and is
        // hidden otherwise, so reused rows reset.
        boolean burn = message != null && "1".equals(message.des);
        tvBurnTimer.setVisibility(burn && message.voiceRed ? VISIBLE : GONE);
    }

    /** The row leaves the screen: stop what it is running. */
    public void onViewRecycled() {
    }

    /** Colours the bubble: the chat bubble colour for own messages, white for others. */
    protected void tintBubbleView(RoundViewDelegate delegate) {
        if (delegate == null) {
            return;
        }
        int color;
        // A non-zero per-message colour wins; 0 means none, so a fully transparent colour cannot
        // be requested this way.
        if (message != null && message.bubbleColor != 0) {
            color = message.bubbleColor;
        } else {
            // Own bubbles use the chosen hex colour through Utils.getPickColor; others' bubbles
            // are white.
            color = myMessage ? Utils.getPickColor(chatBubbleColor) : Color.WHITE;
        }
        delegate.setBackgroundColor(color);
    }

    /**
     * Changes the given params object even when there is no content view to receive it.
     */
    protected void setContentLayoutWidthOnly(ViewGroup.LayoutParams params, int width) {
        if (params == null) {
            return;
        }
        params.width = width;
        View content = getContentView();
        if (content != null) {
            content.setLayoutParams(params);
        }
    }

    /**
     * Applies the same padding to all four sides; a null view is ignored.
     */
    protected void setViewPadding(View view, int padding) {
        if (view != null) {
            view.setPadding(padding, padding, padding, padding);
        }
    }

    // ---- rounded bubble background: colour, stroke and bottom corners can be changed separately

    private static final int TOP_RADIUS_DP = 5;

    /**
     * Per-view background settings; the defaults are a white fill, no stroke, a black stroke
     * colour at alpha 0x1A, and bottom corners equal to the 5 dp top ones.
     */
    private static class RoundState {
        int bgColor = Color.WHITE;
        int strokeWidth;
        int strokeColor = 0x1A000000;
        int bottomRadius = DensityUtils.dp2px(TOP_RADIUS_DP);
    }

    private RoundState roundState(View view) {
        // The state lives in the view's tag under et_round_state, so each view keeps its own and
        // each setter changes one field while keeping the rest.
        Object tag = view.getTag(R.id.et_round_state);
        if (tag instanceof RoundState) {
            return (RoundState) tag;
        }
        RoundState state = new RoundState();
        view.setTag(R.id.et_round_state, state);
        return state;
    }

    /**
     * A new GradientDrawable is built each time, replacing any background the view had, including
     * one from the layout.
     */
    private void applyRound(View view, RoundState state) {
        float top = DensityUtils.dp2px(TOP_RADIUS_DP);
        float bottom = state.bottomRadius;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(state.bgColor);
        // Radii go in x,y pairs clockwise from top-left: the first four values round the top
        // corners with the fixed 5 dp and the last four the bottom ones with bottomRadius, so a
        // bottom radius of 0 gives square bottom corners.
        drawable.setCornerRadii(new float[]{top, top, top, top, bottom, bottom, bottom, bottom});
        // The stroke is drawn only for a positive width; the default of 0 draws none.
        if (state.strokeWidth > 0) {
            drawable.setStroke(state.strokeWidth, state.strokeColor);
        }
        view.setBackground(drawable);
    }

    protected void setRoundLayoutBackgroundColor(View view, int color) {
        if (view == null) {
            return;
        }
        RoundState state = roundState(view);
        state.bgColor = color;
        applyRound(view, state);
    }

    protected void setRoundLayoutStrokeWidth(View view, int strokeWidthPx) {
        if (view == null) {
            return;
        }
        RoundState state = roundState(view);
        state.strokeWidth = strokeWidthPx;
        applyRound(view, state);
    }

    protected void setRoundLayoutBottomRadius(View view, int radiusPx) {
        if (view == null) {
            return;
        }
        RoundState state = roundState(view);
        state.bottomRadius = radiusPx;
        applyRound(view, state);
    }
}
