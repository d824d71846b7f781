package com.zalmevel.app.imkit.widget.chat;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmevel.app.imkit.R;
import com.zalmevel.app.imkit.autoservice.IAppLandModeService;
import com.zalmevel.app.imkit.listener.onDoubleTapListener;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.model.Msg;
import com.zalmevel.app.imlib.model.MsgDataValue;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.imlib.utils.MsgTypeS;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;

import java.util.ArrayList;
import java.util.Map;

/**
 * Maps a message to the bubble that shows it. A view type is the bubble kind times two, plus one
 * for the login user's own messages (drawn on the right).
 */
public class MessageViewType {

    /** Message types of UIMessage. */
    public static final int MSG_TEXT = 1;
    public static final int MSG_IMAGE = 2;
    public static final int MSG_FILE = 4;
    public static final int MSG_CARD = 20;
    public static final int MSG_VOICE = 3;
    public static final int MSG_LOCATION = 5;
    public static final int MSG_NOTICE = 19;

    private static final int KIND_SUMMARY = 1;
    private static final int KIND_LINK = 2;
    private static final int KIND_VOICE = 3;
    private static final int KIND_LOCATION = 4;
    private static final int KIND_NOTICE = 5;
    private static final int KIND_IMAGE = 6;
    private static final int KIND_FILE = 7;
    private static final int KIND_CARD = 8;

    private MessageViewType() {
    }

    /** A burn-after-reading voice message (des "1"). */
    public static boolean isBurnVoiceMessage(UIMessage message) {
        return message != null && message.messageType == MSG_VOICE && "1".equals(message.des);
    }

    /**
     * The view type of the message; defaultType when the message is null. Messages without a
     * bubble of their own get the summary bubble (their text summary).
     */
    public static int getMessageType(UIMessage message, int defaultType) {
        if (message == null) {
            return defaultType;
        }
        int kind;
        switch (message.messageType) {
            case MSG_TEXT:
                kind = IMUtils.isLinkMsg(message) ? KIND_LINK : KIND_SUMMARY;
                break;
            case MSG_VOICE:
                kind = KIND_VOICE;
                break;
            case MSG_LOCATION:
                kind = KIND_LOCATION;
                break;
            case MSG_NOTICE:
                kind = KIND_NOTICE;
                break;
            case MSG_IMAGE:
                kind = KIND_IMAGE;
                break;
            case MSG_FILE:
                kind = KIND_FILE;
                break;
            case MSG_CARD:
                kind = KIND_CARD;
                break;
            default:
                kind = KIND_SUMMARY;
                break;
        }
        boolean mine = message.sender != null && message.sender.isLoginUser();
        return kind * 2 + (mine ? 1 : 0);
    }

    /** A message of a kind this client does not know (not an app entity either). */
    static boolean isUnsupported(UIMessage message) {
        return message.message != null && message.message.getMsgO() != null
                && TextUtils.isEmpty(message.entityId) && !MsgTypeS.isKnownType(message.message.getMsgO());
    }

    /** A new bubble for the view type (not yet added to the parent). */
    public static View getMessageView(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        boolean mine = viewType > 0 && viewType % 2 == 1;
        int kind = viewType > 0 ? viewType / 2 : KIND_SUMMARY;
        switch (kind) {
            case KIND_LINK:
                return new LinkMessageView(context, mine);
            case KIND_VOICE:
                return new VoiceMessageView(context, mine);
            case KIND_LOCATION:
                return new LocationMessageView(context, mine);
            case KIND_NOTICE:
                return new NoticeMessageView(context, mine);
            case KIND_IMAGE:
                return new ImageMessageView(context, mine);
            case KIND_FILE:
                return new FileMessageView(context, mine);
            case KIND_CARD:
                return new CardMessageView(context, mine);
            default:
                return new SummaryMessageView(context, mine);
        }
    }

    /** Bubble with the plain-text summary of a message that has no bubble of its own. */
    static class SummaryMessageView extends AbstractMessageView {
        private TextView tvSummary;
        private TextView tvTranslation;
        private TextView tvAppend;

        SummaryMessageView(Context context, boolean isMyMsg) {
            super(context, isMyMsg);
        }

        @Override
        protected void init(Context context) {
            super.init(context);
            tvSummary = findViewById(R.id.et_tv_summary);
            tvSummary.setVisibility(VISIBLE);
            tvTranslation = findViewById(R.id.et_tv_summary_translation);
            tvAppend = findViewById(R.id.rl_append_layout);
            // A tap on the bubble is a message click (in select mode it picks the message); a
            // double tap on a text opens it full screen.
            tvSummary.setOnClickListener(new onDoubleTapListener() {
                @Override
                public void onSingleTopClick(View v) {
                    if (mListener != null && message != null && isUnsupported(message)) {
                        // A kind this client does not know: the listener offers the app update.
                        mListener.onUnSupportMsgClick(v, message);
                    } else if (mListener != null && message != null) {
                        mListener.onMessageClick(v, message);
                    }
                }

                @Override
                public void onDoubleTapClick(View v) {
                    IAppLandModeService service = EmobileServiceLoader.load(IAppLandModeService.class);
                    if (touchable && message != null && message.messageType == MSG_TEXT && service != null
                            && getContext() instanceof Activity) {
                        service.startTextPreView((Activity) getContext(), mChatTarget, message);
                    }
                }
            });
        }

        @Override
        View getContentView() {
            return tvSummary;
        }

        @Override
        public void refreshUI() {
            super.refreshUI();
            tvSummary.setText(IMUtils.getMessageSummary(message));
            // A text being translated (state 0) or translated (1) shows its translation below, as
            // the link bubble does; other states hide it.
            boolean translated = message.messageType == MSG_TEXT
                    && (message.translation_state == 0 || message.translation_state == 1);
            tvTranslation.setText(translated ? message.translation_str : null);
            tvTranslation.setVisibility(translated ? VISIBLE : GONE);
            // The cards appended to the message (an instruction's answer), those loaded (state 1).
            StringBuilder cards = new StringBuilder();
            if (message.isAppendMsg && message.append_msgDt != null && message.append_state != null) {
                for (Map.Entry<String, ArrayList<MsgDataValue>> card : message.append_msgDt.entrySet()) {
                    if (Integer.valueOf(1).equals(message.append_state.get(card.getKey()))) {
                        Msg msg = new Msg();
                        msg.setDt(card.getValue());
                        cards.append(cards.length() > 0 ? "\n" : "").append(IMUtils.getRichSubTitle(msg));
                        tvAppend.setTag(card.getKey());
                    }
                }
            }
            tvAppend.setText(cards);
            tvAppend.setVisibility(cards.length() > 0 ? VISIBLE : GONE);
        }
    }
}
