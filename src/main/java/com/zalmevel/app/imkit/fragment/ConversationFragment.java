/*
 * Runs one chat screen. initFragment parses the chat Uri into a ChatTarget, restores the saved
 * draft, registers a broadcast receiver, an engine notice handler, the full-screen editor callback
 * and EventBus, then loads the newest page of history. Older pages load as the list reaches its
 * top, one request at a time, guarded by loading and hasMore, and are put above messageList's
 * current rows. Pushed, sent and resent messages are appended or replaced in place by id. A system
 * group swaps in SysMsgListAdapter over sysMessageList and hides the input. onDestroyView saves
 * the draft and undoes the registrations.
 */
package com.zalmevel.app.imkit.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.JsonObject;
import com.zalmevel.app.imkit.auth.BurnMessageManager;
import com.zalmevel.app.imkit.autoservice.IAppLandModeService;
import com.zalmevel.app.imkit.emoji.EmotionLayout;
import com.zalmevel.app.imkit.emoji.StickerManager;
import com.zalmevel.app.imkit.event.NotifyUserCollectEvent;
import com.zalmevel.app.imkit.richText.FullCurrentSpanEvent;
import com.zalmevel.app.imkit.richText.image.MediaUtils;
import com.zalmevel.app.imkit.richText.spans.ImageSpan;
import com.zalmevel.app.imkit.ui.RichTextActivity;
import com.zalmevel.app.imkit.model.ExpressionDatas;
import com.zalmevel.app.imkit.ContainerActivity;
import com.zalmevel.app.imkit.WeaverContext;
import com.zalmevel.app.imkit.WeaverIM;
import com.zalmevel.app.imkit.adapter.MessageListAdapter;
import com.zalmevel.app.imkit.adapter.SysMsgListAdapter;
import com.zalmevel.app.imkit.callbackutils.SendMessageCallBackUtil;
import com.zalmevel.app.imkit.constants.IntentActions;
import com.zalmevel.app.imkit.event.BurnCountEvent;
import com.zalmevel.app.imkit.audio.AudioPlayManager;
import com.zalmevel.app.imkit.audio.AudioRecordManager;
import com.zalmevel.app.imkit.keyboard.FunctionalKeyboard;
import com.zalmevel.app.imkit.keyboard.interfaces.RecordListener;
import com.zalmevel.app.imkit.keyboard.widget.NewVoiceView;
import com.zalmevel.app.imkit.keyboard.adpater.ChatMenuItemAdapter;
import com.zalmevel.app.imkit.keyboard.data.MoreMenuItem;
import com.zalmevel.app.imkit.listener.ConversationBehaviorListener;
import com.zalmevel.app.imkit.listener.OnGalleryClick;
import com.zalmevel.app.imkit.utils.MyMarkDown;
import com.zalmevel.app.imkit.utils.Utility;
import com.zalmevel.app.imkit.utils.audio.VoiceMessagePlayUtil;
import com.zalmevel.app.imkit.widget.MessageEditText;
import com.zalmevel.app.imkit.widget.PopupMenuAdapter;
import com.zalmevel.app.imkit.widget.SelectGroupMemberView;
import com.zalmevel.app.imkit.widget.SelectGroupMemberWindow;
import com.zalmevel.app.imkit.widget.chat.MessageViewType;
import com.zalmevel.app.imkit.widget.messageTop.MessageTopView;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.Callback;
import com.zalmevel.app.imlib.callback.PageResultCallback;
import com.zalmevel.app.imlib.callback.NoticeHandler;
import com.zalmevel.app.imlib.callback.ResendFailMsgCallback;
import com.zalmevel.app.imlib.callback.SendMessageCallback;
import com.zalmevel.app.imlib.callback.result.GetInstructionsData;
import com.zalmevel.app.imlib.callback.result.GetInstructionsResult;
import com.zalmevel.app.imlib.callback.result.IdentityItem;
import com.zalmevel.app.imlib.callback.result.NotifyASyncHomeSessionResult;
import com.zalmevel.app.imlib.cache.AppCache;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.domain.AtTarget;
import com.zalmevel.app.imlib.domain.ChatDraft;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.domain.GroupMember;
import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.domain.UISysMessage;
import com.zalmevel.app.imlib.domain.UITxtImgMessage;
import com.zalmevel.app.imlib.domain.mapper.MessageMapper;
import com.zalmevel.app.imlib.model.EmojiList;
import com.zalmevel.app.imlib.model.EmojiReplyData;
import com.zalmevel.app.imlib.model.EmojiReplyMsgSource;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.FullRichTxt;
import com.zalmevel.app.imlib.model.RangeTxt;
import com.zalmevel.app.imlib.model.Rmsg;
import com.zalmevel.app.imlib.model.IMSession;
import com.zalmevel.app.imlib.model.Ls;
import com.zalmevel.app.imlib.model.Message;
import com.zalmevel.app.imlib.model.MessageOperationMenu;
import com.zalmevel.app.imlib.model.MsgEmojiReplyData;
import com.zalmevel.app.imlib.model.SelfEmoji;
import com.zalmevel.app.imlib.callback.result.SimpleUser;
import com.zalmevel.app.imlib.sdk.SdkOpCode;
import com.zalmevel.app.imlib.sdk.param.GetMsgParam;
import com.zalmevel.app.imlib.sdk.request.ImRequestClient;
import com.zalmevel.app.imlib.sdk.request.SingleChatMsgClient;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.util.CommandMessageDispatchUtils;
import com.zalmevel.app.util.autoservice.EmobileServiceLoader;
import com.zalmevel.app.util.autoservice.IGetBusinessKitService;
import com.zalmevel.app.util.avoidOnResult.AvoidOnResult;
import com.zalmevel.app.util.bean.InstructOpenExt;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.CacheAPI;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.language.LanguageUtil;
import com.zalmevel.app.util.log.AppLog;
import com.zalmevel.app.util.autoservice.ImService;
import com.zalmevel.app.util.autoservice.PopMenuEmojiViewClickListener;
import com.zalmevel.app.util.toast.AppToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The chat page inside ConversationContainerFragment: pinned-message bar, the message list, the
 * input bar (text with @ chips, reply/quote preview, send) and the "more" panel whose items the
 * container registers. Messages go out through WeaverIMClient; the container gets the clicks
 * through its ConversationBehaviorListener and builds the long-press menus (PopupMenuAdapter).
 */
public class ConversationFragment extends UriFragment {

    private static final String TAG = "ConversationFragment";
    /**
     * A fromWhere equal to this hides the input bar, and restoreDraft and saveDraft skip the chat.
     */
    private static final String FROM_SHARE = "FROM_CONVERSATION_DIALOG_BY_SHARE";
    /**
     * Number of messages asked for per history request, for chats and system groups alike.
     */
    private static final int PAGE_SIZE = 20;
    /** Kind of the text message the deal-later quick reply and "+1" send. */
    private static final int MSG_TEXT = 1;
    /** Local tip shown in place of a revoked message. */
    private static final int MSG_REVOKE_TIP = 10000;
    /**
     * Request code of the dictation page; onActivityResult ignores every other code.
     */
    private static final int REQUEST_VOICE_INPUT = 41;
    /** Height of the dictation panel. */
    private static final int VOICE_LAYOUT_HEIGHT_DP = 280;
    /** Prefix of the cache key of a chat's unsent input. */
    private static final String KEY_DRAFT = "KEY_CHAT_DRAFT_";

    /** What the page tells its container. */
    public interface InterfaceWithContainer {
        /**
         * Called when select mode starts.
         */
        void setVideoMeetingViewGone();
    }

    /** The messages on screen, oldest first. */
    public final List<UIMessage> messageList = new ArrayList<>();
    /** True while messages are being picked (forward, delete several, JS select). */
    public boolean messageSelectMode;

    /**
     * LinkedHashSet keeps the picking order for getjsSelectedMsgList and holds a message at most
     * once. After a newest reload its entries are swapped for the reloaded row objects, so picked
     * rows still match.
     */
    private final Set<UIMessage> selectedMessages = new LinkedHashSet<>();
    /**
     * What the more panel's adapter shows: the container's items followed by instructMenuItems.
     * registerChatMenuItem and refreshFuncKeyBoardInstruct both remove the instruction items first
     * and append them last, so they always stay at the end.
     */
    private final List<MoreMenuItem> chatMenuItems = new ArrayList<>();
    /** The instructions listed after the menus of the "+" panel. */
    private final List<MoreMenuItem> instructMenuItems = new ArrayList<>();
    private final List<MessageOperationMenu> bottomMenus = new ArrayList<>();

    private InterfaceWithContainer interfaceWithContainer;
    private ConversationBehaviorListener behaviorListener;
    private PopupMenuAdapter menuAdapter;

    private ChatTarget chatTarget;
    private GroupInfo groupInfo;
    private String fromWhere;
    private boolean onlySelectChatHistory;
    private boolean jsSelectMsg;
    /**
     * True while a history request is outstanding. It is cleared on success, on error, and when
     * the request could not be sent, so loading never stays stuck after a failed send.
     */
    private boolean loading;
    /**
     * From the last page's isEnd. clearMessageList sets it back to true.
     */
    private boolean hasMore = true;

    private MessageTopView messageTopView;
    private RecyclerView recyclerView;
    private MessageListAdapter adapter;
    /** A system group's messages, oldest first, in SysMsgListAdapter's cards in place of the chat's. */
    private final List<UISysMessage> sysMessageList = new ArrayList<>();
    private SysMsgListAdapter sysAdapter;
    private LinearLayout inputBar;
    private MessageEditText messageInput;
    private Button sendButton;
    /** Hold-to-talk: the voice button swaps the input for the trigger that records while held. */
    private TextView holdToTalkView;
    private NewVoiceView newVoiceView;
    /**
     * Handed to WeaverContext as the current record listener in initFragment. onStartRecord stops
     * any voice message playing. A finished recording is sent as a voice message with its file and
     * length, and a non-empty dictation result is sent as a text message.
     */
    private final RecordListener recordListener = new RecordListener() {
        @Override
        public void onStartRecord() {
            AudioPlayManager.getInstance().stopPlay();
        }

        @Override
        public void onFinishRecord(String path, int durationMs) {
            sendMessage(MsgObject.getVoiceObject(new File(path), durationMs));
        }

        @Override
        public void onFinishRecordVoiceToText(String text) {
            if (!TextUtils.isEmpty(text)) {
                sendMessage(MsgObject.getTextObject(text));
            }
        }

        @Override
        public void onDialogShow(boolean show) {
        }
    };
    private TextView replyPreview;
    private TextView disableView;
    private View entityConfigView;
    private RecyclerView menuPanel;
    private ChatMenuItemAdapter menuPanelAdapter;
    /** Emoji panel: emoji go into the input; its header sends a collected sticker, adds one, opens the manager. */
    private EmotionLayout emotionLayout;
    private LinearLayout bottomMenuBar;
    private View topicView;

    /**
     * Message being answered. With replyIsQuote it is quoted inline in the text; without it, it is
     * sent as Rmsg reply data.
     */
    private UIMessage replyMessage;
    /** The message the chat was opened at (its Uri's jumpId), or null. */
    private String jumpId;
    private boolean replyIsQuote;
    private boolean burnStyle;
    private FunctionalKeyboard.onBurnStyleListener burnStyleListener;
    private boolean silenced;
    private boolean showDisableView;
    /**
     * Ids of armed instructions. The next sendText removes the last one and runs it instead of
     * sending a message.
     */
    private final List<String> instructIds = new ArrayList<>();
    /**
     * Guards against registering twice and lets onDestroyView unregister only what was registered.
     */
    private boolean receiverRegistered;
    /** Whether this screen's entry stands in WeaverContext (the container also runs onDestroyView by hand). */
    private boolean inWeaverContext;

    /** Session notices come on the engine's thread: a change of this chat's session brings its newest messages. */
    private final NoticeHandler sessionHandler = new NoticeHandler() {
        @Override
        public void NotifySessionChange(NotifyASyncHomeSessionResult result) {
            // This chat matches when, for a one-to-one chat, the session's fuser has the same cid
            // and uid, or, for a group chat, its nonzero group_id equals the chat's group.
            if (chatTarget == null || result == null || result.getDatas() == null) {
                return;
            }
            for (IMSession session : result.getDatas()) {
                IMSession.Info info = session.info;
                boolean mine = info != null && (chatTarget.isSingleChat()
                        ? info.fuser != null && chatTarget.getCid().equals(info.fuser.getCid()) && chatTarget.getUid().equals(info.fuser.getUid())
                        : info.group_id != 0 && info.group_id == chatTarget.getGroupId());
                if (mine) {
                    // One matching session is enough: the newest page is reloaded once on the UI
                    // thread, and the rest of the batch is not examined.
                    runOnUi(() -> loadMessages(true));
                    return;
                }
            }
        }

        /** The messages pushed to this group (or system group) are appended. */
        @Override
        public void onReceiveMessages(List<Message> messages) {
            // One-to-one chats are ignored here, and they are refreshed only through
            // NotifySessionChange.
            if (chatTarget == null || chatTarget.isSingleChat()) {
                return;
            }
            if (sysAdapter != null) {
                final List<UISysMessage> received = new ArrayList<>();
                MessageMapper mapper = new MessageMapper();
                for (Message message : messages) {
                    UISysMessage sysMessage = WeaverIMClient.toUISysMessage(mapper, message);
                    // Only messages of this system group are kept. They go below the shown ones
                    // without replacing them.
                    if (sysMessage != null && sysMessage.group == chatTarget.getSysGroupId()) {
                        received.add(sysMessage);
                    }
                }
                if (!received.isEmpty()) {
                    runOnUi(() -> showSysMessages(received, false, false));
                }
                return;
            }
            final List<Message> mine = new ArrayList<>();
            for (Message message : messages) {
                // Group messages are filtered by group id before going to the UI thread, where
                // appendMessages skips ids already shown.
                if (message != null && message.getGroup_id() == chatTarget.getGroupId()) {
                    mine.add(message);
                }
            }
            if (!mine.isEmpty()) {
                runOnUi(() -> appendMessages(mine));
            }
        }

        /** Emoji replies on messages of this chat: the bubbles show them as they now stand. */
        @Override
        public void onNotifySetMsgEmojiReply(MsgEmojiReplyData data) {
            EmojiReplyMsgSource source = data == null ? null : data.getSource();
            if (chatTarget == null || source == null || data.getMsgids() == null) {
                return;
            }
            // Matched in the same way as session changes: cid and uid for a one-to-one chat, group
            // id for a group chat.
            boolean mine = chatTarget.isSingleChat()
                    ? chatTarget.getCid().equals(source.cid) && chatTarget.getUid().equals(source.uid)
                    : source.group_id == chatTarget.getGroupId();
            if (mine) {
                runOnUi(() -> setEmojiReplies(data));
            }
        }
    };

    /** What the full-screen editor (RichTextActivity) sends goes into this chat. */
    private final SendMessageCallBackUtil.FullInputSendCallBack fullInputSendCallBack =
            (text, richTxts, atTargets) -> sendText(text, richTxts, atTargets);

    /** Reloads when the chat's messages changed elsewhere; shows messages sent to it elsewhere. */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (chatTarget == null || intent == null) {
                return;
            }
            // A message sent to this chat from elsewhere goes through the same path as this page's
            // own sends: it replaces its row by id or is appended at the bottom.
            if (IntentActions.ACTION_SEND_MESSAGE.equals(intent.getAction())) {
                ChatTarget target = intent.getParcelableExtra(IntentActions.EXTRA_CHAT_TARGET);
                UIMessage message = intent.getParcelableExtra(IntentActions.EXTRA_UI_MESSAGE);
                if (chatTarget.equals(target) && message != null) {
                    sendCallback.onMessageAction(message);
                }
                return;
            }
            ArrayList<ChatTarget> targets = intent.getParcelableArrayListExtra(IntentActions.EXTRA_CHAT_TARGET_LIST);
            // A refresh without a target list reloads every open chat; with a list, only chats
            // that appear in it reload.
            if (targets == null || targets.contains(chatTarget)) {
                loadMessages(true);
            }
        }
    };

    public static boolean isFromShare(String fromWhere) {
        return FROM_SHARE.equals(fromWhere);
    }

    public void setInterfaceWithContainer(InterfaceWithContainer interfaceWithContainer) {
        this.interfaceWithContainer = interfaceWithContainer;
    }

    public void registerConversationListener(ConversationBehaviorListener listener) {
        this.behaviorListener = listener;
    }

    public void registerMessageMenuListener(PopupMenuAdapter adapter) {
        this.menuAdapter = adapter;
    }

    /**
     * Builds the page in code, from top to bottom: pinned bar, list with an overlay entry, reply
     * preview, disabled hint, input bar, more panel, emoji panel and bottom menu bar. initFragment
     * reads the adapter, list, input bar and bottom bar, so they must exist before it runs.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        messageTopView = new MessageTopView(inflater.getContext());
        messageTopView.setVisibility(View.GONE); // shown by its list once a group has pinned messages
        messageTopView.setMessageTopCallback((msgId, borderHead, message) -> scrollToMessage(msgId));
        root.addView(messageTopView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout listFrame = new FrameLayout(inflater.getContext());
        recyclerView = new RecyclerView(inflater.getContext());
        LinearLayoutManager lm = new LinearLayoutManager(inflater.getContext());
        // Rows stack from the bottom, so a short chat sits next to the input bar rather than at
        // the top.
        lm.setStackFromEnd(true);
        recyclerView.setLayoutManager(lm);
        adapter = new MessageListAdapter(messageList);
        adapter.setMessageListener(new MessageListener());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // at the top on an upward scroll, or after a layout (dy 0) whose rows don't fill the list
                if (!rv.canScrollVertically(-1) && (dy < 0 || !rv.canScrollVertically(1))) {
                    // loadMessages ignores the call while a page is loading or when no older page
                    // exists, so repeated scroll events start at most one request.
                    loadMessages(false);
                }
            }
        });
        listFrame.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Hidden until setEntityConfigVisible shows it and sets its click.
        entityConfigView = new TextView(inflater.getContext());
        ((TextView) entityConfigView).setText(LanguageUtil.getTextFromId("", "Entries"));
        entityConfigView.setVisibility(View.GONE);
        listFrame.addView(entityConfigView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        root.addView(listFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        replyPreview = new TextView(inflater.getContext());
        replyPreview.setVisibility(View.GONE);
        // Tapping the preview ends reply or quote mode.
        replyPreview.setOnClickListener(v -> clearReply());
        root.addView(replyPreview);

        disableView = new TextView(inflater.getContext());
        disableView.setGravity(Gravity.CENTER);
        disableView.setVisibility(View.GONE);
        root.addView(disableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        inputBar = new LinearLayout(inflater.getContext());
        inputBar.setOrientation(LinearLayout.HORIZONTAL);
        Button moreButton = new Button(inflater.getContext());
        moreButton.setText("+");
        // The more button only toggles the panel; it does not close the emoji panel.
        moreButton.setOnClickListener(v -> menuPanel.setVisibility(
                menuPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        inputBar.addView(moreButton);
        Button pictureButton = new Button(inflater.getContext());
        pictureButton.setText(LanguageUtil.getTextFromId("", "Picture"));
        pictureButton.setOnClickListener(v -> openGallery());
        inputBar.addView(pictureButton);
        Button voiceButton = new Button(inflater.getContext());
        voiceButton.setText(LanguageUtil.getTextFromId("", "Voice"));
        inputBar.addView(voiceButton);
        holdToTalkView = new TextView(inflater.getContext());
        holdToTalkView.setGravity(Gravity.CENTER);
        holdToTalkView.setText(LanguageUtil.getTextFromId("66586", "按住 说话"));
        holdToTalkView.setVisibility(View.GONE);
        inputBar.addView(holdToTalkView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        Button emojiButton = new Button(inflater.getContext());
        emojiButton.setText(LanguageUtil.getTextFromId("", "Emoji"));
        emojiButton.setOnClickListener(v -> toggleEmotionPanel());
        inputBar.addView(emojiButton);
        // the shared recorder, made with this app's context (NewVoiceView asks for it by BaseApplication)
        AudioRecordManager.getInstance(inflater.getContext().getApplicationContext());
        // The recorder view needs its parent, its trigger and the listener set before init.
        newVoiceView = new NewVoiceView();
        newVoiceView.setParentView(inputBar);
        newVoiceView.setTriggerView(holdToTalkView);
        newVoiceView.setRecordListener(recordListener);
        newVoiceView.init();
        messageInput = new MessageEditText(inflater.getContext());
        // Swaps the text input for the hold-to-talk trigger and back; the two are never shown
        // together.
        voiceButton.setOnClickListener(v -> {
            boolean talk = holdToTalkView.getVisibility() != View.VISIBLE;
            holdToTalkView.setVisibility(talk ? View.VISIBLE : View.GONE);
            messageInput.setVisibility(talk ? View.GONE : View.VISIBLE);
        });
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Send is enabled only when the text has something besides whitespace, so input of
                // only spaces leaves it disabled.
                sendButton.setEnabled(s.toString().trim().length() > 0);
                if (behaviorListener != null) {
                    behaviorListener.onTextInputChanged(s);
                }
            }
        });
        inputBar.addView(messageInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        sendButton = new Button(inflater.getContext());
        sendButton.setText(LanguageUtil.getTextFromId("40281", "发送"));
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(v -> sendInputText());
        inputBar.addView(sendButton);
        root.addView(inputBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        menuPanel = new RecyclerView(inflater.getContext());
        menuPanel.setLayoutManager(new GridLayoutManager(inflater.getContext(), 4));
        menuPanelAdapter = new ChatMenuItemAdapter(chatMenuItems);
        menuPanel.setAdapter(menuPanelAdapter);
        menuPanelAdapter.setOnItemClickListener((a, view, position) -> {
            // A position outside chatMenuItems, or an item without a click listener, does nothing.
            MoreMenuItem item = position >= 0 && position < chatMenuItems.size() ? chatMenuItems.get(position) : null;
            if (item != null && item.clickListener != null) {
                item.clickListener.onMoreMenuClick(item, menuPanelAdapter, view, position, false);
            }
        });
        // Runs after the adapter exists, so enabled instructions show in the panel from the start.
        refreshFuncKeyBoardInstruct();
        menuPanel.setVisibility(View.GONE);
        root.addView(menuPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        emotionLayout = new EmotionLayout(inflater.getContext());
        emotionLayout.attachEditText(messageInput);
        // A sticker tap is sent by the container; add opens the device picker; settings opens the
        // host's sticker manager when the service is available.
        emotionLayout.setOnHeaderClickListener(new EmotionLayout.OnHeaderClickListener() {
            @Override
            public void onStickerClick(ExpressionDatas.ExpressionItem item) {
                if (behaviorListener != null) {
                    behaviorListener.onSendExpressionClick(item);
                }
            }

            @Override
            public void onAddClick() {
                pickSticker();
            }

            @Override
            public void onSettingClick() {
                IAppLandModeService service = EmobileServiceLoader.load(IAppLandModeService.class);
                if (service != null && getActivity() != null) {
                    service.startExpressionManagerView(getActivity());
                }
            }
        });
        emotionLayout.setVisibility(View.GONE);
        root.addView(emotionLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                com.zalmevel.app.imkit.utils.DensityUtils.dp2px(260)));

        bottomMenuBar = new LinearLayout(inflater.getContext());
        bottomMenuBar.setVisibility(View.GONE);
        root.addView(bottomMenuBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /**
     * Reads the chat and the page mode from the Uri, then prepares the views, global state and
     * registrations for that chat. A Uri that does not parse leaves chatTarget null, and later
     * calls that need it return early.
     */
    @Override
    protected void initFragment(Uri uri) {
        fromWhere = uri.getQueryParameter("fromWhere");
        jumpId = uri.getQueryParameter("jumpId");
        jsSelectMsg = TextUtils.equals("1", uri.getQueryParameter("isSelectMessage"));
        onlySelectChatHistory = "true".equals(uri.getQueryParameter("IS_ONLY_SELECT_CHAT_HISTORY"));
        chatTarget = parseTarget(uri);
        adapter.setChatTarget(chatTarget);
        // A system group swaps the adapter, so loadMessages goes to loadSysMessages from now on.
        if (chatTarget != null && chatTarget.getConversationType() == ConversationType.SYSTEM) {
            // a system group lists its notices; nothing is sent to it
            sysAdapter = new SysMsgListAdapter(sysMessageList, null);
            sysAdapter.setChatTarget(chatTarget);
            recyclerView.setAdapter(sysAdapter);
            inputBar.setVisibility(View.GONE);
        }
        if (isFromShare(fromWhere) || onlySelectChatHistory) {
            inputBar.setVisibility(View.GONE);
        }
        if (chatTarget != null && chatTarget.getConversationType() == ConversationType.GROUP) {
            GroupInfo known = AppCache.getCachedGroup(chatTarget.getGroupId());
            // Only a group already known to have pinned messages fills the bar now; otherwise the
            // bar stays hidden.
            if (known != null && known.hasTopMsg) { // the chat's group info may have come before this page was made
                messageTopView.setGroupInfo(known);
                messageTopView.loadTopMsgListData(chatTarget.getGroupId());
            }
            // The "@" picker is wired only for groups, since pickMentionedMembers needs a group
            // id.
            messageInput.setOnAtSomeoneListener(this::pickMentionedMembers);
        }
        if (chatTarget != null) {
            WeaverContext.setCurrentChatTarget(chatTarget);
            inWeaverContext = true;
        }
        WeaverContext.setCurrentRecordListener(recordListener);
        VoiceMessagePlayUtil.init();
        StickerManager.getInstance().initExpression();
        if (jsSelectMsg || onlySelectChatHistory) {
            messageSelectMode = true;
        }
        if (jsSelectMsg) {
            // a page's "select messages": cancel or confirm hands the picked messages back through the container
            inputBar.setVisibility(View.GONE);
            bottomMenuBar.setVisibility(View.VISIBLE);
            // Loops over false then true, making the cancel button first and the confirm button
            // second; each button captures its own flag.
            for (final boolean sure : new boolean[]{false, true}) {
                Button button = new Button(getContext());
                button.setText(sure ? LanguageUtil.getTextFromId("40060", "确定") : LanguageUtil.getTextFromId("40290", "取消"));
                button.setOnClickListener(v -> {
                    if (behaviorListener == null) {
                        return;
                    }
                    if (sure) {
                        behaviorListener.onSureJsSelectMsg();
                    } else {
                        behaviorListener.onCancelJsSelectMsg();
                    }
                });
                bottomMenuBar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
        }
        // Runs before the first load, once the input exists and the chat is known.
        restoreDraft();
        // Registration happens only once per view, even if initFragment runs again; the
        // full-screen editor receiver replaces any earlier registered one.
        if (getContext() != null && !receiverRegistered) {
            IntentFilter filter = new IntentFilter(IntentActions.ACTION_REFRESH_MESSAGE_LIST);
            filter.addAction(IntentActions.ACTION_SEND_MESSAGE);
            WeaverIM.registerPermissionBroadcast(getContext(), refreshReceiver, filter);
            WeaverIMClient.registerNoticeHandler(sessionHandler);
            SendMessageCallBackUtil.getInstance().register(fullInputSendCallBack);
            EventBus.getDefault().register(this);
            receiverRegistered = true;
        }
        // The first load of the newest page; it also scrolls and marks messages read.
        loadMessages(true);
    }

    /** The full-screen editor closed: its draft goes back into the input (none left, e.g. sent: the input is emptied). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFullCurrentSpan(FullCurrentSpanEvent event) {
        if (messageInput == null) {
            return;
        }
        // A null spannable empties the input. Mentions are restored only when both the text and
        // the list of mentions are present, and the cursor always ends up at the end.
        messageInput.setText(event.spannable == null ? "" : event.spannable);
        if (event.spannable != null && event.atTargetList != null) {
            messageInput.insertFullInputAtTarget(event.spannable, event.atTargetList, false);
        }
        messageInput.setSelection(messageInput.getText().length());
    }

    /** The emoji button: shows the emoji panel with the collected stickers in its header, or hides it. */
    private void toggleEmotionPanel() {
        // Opening the emoji panel reloads its stickers and closes the more panel; closing it
        // touches nothing else.
        boolean show = emotionLayout.getVisibility() != View.VISIBLE;
        if (show) {
            emotionLayout.refreshStickers();
            menuPanel.setVisibility(View.GONE);
        }
        emotionLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The collected stickers changed (added, reloaded): the panel's header shows them anew. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserCollectChanged(NotifyUserCollectEvent event) {
        if (emotionLayout != null) {
            emotionLayout.refreshStickers();
        }
    }

    /** The panel's "add" entry: a picture picked from the device is uploaded and added to the collected stickers. */
    private void pickSticker() {
        // The picked content is copied to a cache file named with the current time, and only then
        // given to StickerManager. A cancelled pick, a stream that cannot open, or a failed copy
        // adds nothing, and exceptions are only logged. The stream is closed by try-with-resources
        // in every case.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        new AvoidOnResult(activity).startForResult(intent, (requestCode, resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
                return;
            }
            File file = new File(activity.getCacheDir(), "sticker_" + System.currentTimeMillis());
            try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
                if (in == null || !FileIOUtils.writeFileFromIS(file, in)) {
                    return;
                }
            } catch (Exception e) {
                AppLog.e(TAG, "sticker picture not copied: " + e.getMessage());
                return;
            }
            ExpressionDatas.ExpressionItem item = new ExpressionDatas.ExpressionItem();
            item.file = file;
            StickerManager.getInstance().addStaticExpressionImgData(activity, item, null);
        });
    }

    /** "@" typed in a group: the member picker; the picked members replace the "@" with mentions. */
    private void pickMentionedMembers() {
        // The member sheet needs this fragment's child manager, so a detached page does nothing.
        if (!isAdded()) {
            return;
        }
        new ATMemeberFragment(chatTarget.getGroupId(), new SelectGroupMemberWindow.Listener() {
            @Override
            public void onGroupMemberSelected(GroupMember... members) {
                List<AtTarget> list = new ArrayList<>();
                // A null array counts as no pick. The ALL sentinel becomes an @all target, and the
                // logged-in user is left out, so picking only yourself inserts nothing.
                for (GroupMember member : members == null ? new GroupMember[0] : members) {
                    if (member == SelectGroupMemberView.ALL) {
                        list.add(AtTarget.getAtAllTarget());
                    } else if (!member.isLoginUser()) {
                        list.add(AtTarget.getAtUserTarget(member.getCid(), member.getUid(), member.getName()));
                    }
                }
                if (!list.isEmpty()) {
                    messageInput.insertAtTarget(list, false);
                }
            }

            @Override
            public void onDismiss() {
            }
        }).show(getChildFragmentManager(), "at_member");
    }

    /** The picture button: in burn style the burn picker, else the container's gallery. */
    private void openGallery() {
        // In burn style the burn listener's picker wins; otherwise the gallery opens only when the
        // container's listener also implements OnGalleryClick.
        if (burnStyle && burnStyleListener != null) {
            burnStyleListener.onBurnStyleImageClick(true, true);
        } else if (behaviorListener instanceof OnGalleryClick) {
            ((OnGalleryClick) behaviorListener).onGalleryClick(new ArrayList<String>(), false, false);
        }
    }

    private String draftKey() {
        // Conversation type and chat id together make one cache key per chat; without a chat there
        // is no key, so nothing is saved or restored.
        return chatTarget == null ? null : KEY_DRAFT + chatTarget.getConversationType() + "_" + chatTarget.getId();
    }

    private void restoreDraft() {
        String key = draftKey();
        if (key == null || isFromShare(fromWhere)) {
            return;
        }
        // A draft whose content is empty is not put into the input.
        ChatDraft draft = GsonUtil.getObject(AppCacheUtils.get(key, ""), ChatDraft.class);
        if (draft != null && !TextUtils.isEmpty(draft.content)) {
            messageInput.setChatDraft(draft);
        }
    }

    private void saveDraft() {
        String key = draftKey();
        if (key == null || messageInput == null || isFromShare(fromWhere)) {
            return;
        }
        // Blank input stores an empty string, so the draft of a chat whose text was sent or erased
        // does not come back.
        ChatDraft draft = messageInput.getText() == null || messageInput.getText().toString().trim().isEmpty()
                ? null : messageInput.getChatDraft();
        AppCacheUtils.putString(key, draft == null ? "" : GsonUtil.toJson(draft));
    }

    /**
     * The last path segment, digits only, selects the conversation type; the query parameters
     * carry the ids. A missing or non-numeric parameter throws inside the try and ends up as null,
     * with the error logged.
     */
    private static ChatTarget parseTarget(Uri uri) {
        String last = uri.getLastPathSegment();
        if (last == null || !TextUtils.isDigitsOnly(last)) {
            return null;
        }
        try {
            ConversationType type = ConversationType.fromValue(Integer.parseInt(last));
            if (type == ConversationType.GROUP) {
                return ChatTarget.getGroupMsgTarget(Integer.parseInt(uri.getQueryParameter("type")),
                        Long.parseLong(uri.getQueryParameter("group")));
            } else if (type == ConversationType.SYSTEM) {
                return ChatTarget.getSystemTarget(Long.parseLong(uri.getQueryParameter("sid")));
            } else if (type == ConversationType.SECRET_PRIVATE) {
                ChatTarget secret = ChatTarget.getSingleSecretMsgTarget(uri.getQueryParameter("cid"), uri.getQueryParameter("uid"));
                // A secret one-to-one chat gets the engine's default auth token, which
                // requestHistory then sends as secret_token.
                secret.setSecretToken(WeaverIMClient.getDefaultAuthToken());
                return secret;
            } else if (type != null) {
                return ChatTarget.getSingleMsgTarget(uri.getQueryParameter("cid"), uri.getQueryParameter("uid"));
            }
        } catch (RuntimeException e) {
            AppLog.e(TAG, "bad chat uri " + uri + ": " + e);
        }
        return null;
    }

    // ------------------------------------------------------------------ message list

    /** Clears the list; the next getMessageList() loads the newest page again. */
    public void clearMessageList() {
        // Setting hasMore back lets the next load page backwards from scratch.
        messageList.clear();
        hasMore = true;
        notifyDataSetChanged();
    }

    /** Loads the newest page of the chat. */
    public void getMessageList() {
        loadMessages(true);
    }

    /**
     * With newest the chat's latest page replaces the list; otherwise the page before the oldest
     * shown message is put above it. Only one-to-one and group chats load here; system groups go
     * to loadSysMessages.
     */
    private void loadMessages(final boolean newest) {
        if (sysAdapter != null) {
            loadSysMessages(newest);
            return;
        }
        boolean group = chatTarget != null && chatTarget.getConversationType() == ConversationType.GROUP;
        // For example, a scroll to the top while a page is still loading, or after the last page
        // has arrived, returns here without a request.
        if (chatTarget == null || loading || (!newest && !hasMore) || !(chatTarget.isSingleChat() || group)) {
            return;
        }
        loading = true;
        PageResultCallback<Message> pageCallback = new PageResultCallback<Message>() {
            @Override
            public void onSuccess(final List<Message> data, final boolean isEnd) {
                runOnUi(() -> {
                    loading = false;
                    hasMore = !isEnd; // the history parser passes whether this was the last page
                    List<UIMessage> page = new ArrayList<>();
                    MessageMapper mapper = new MessageMapper();
                    if (data != null) {
                        // Walks the page from its end, so a page delivered newest first lands
                        // oldest first, matching messageList's order.
                        for (int i = data.size() - 1; i >= 0; i--) {
                            UIMessage ui = mapper.transformMessage(data.get(i));
                            // A newest page does not check duplicates, because the list is cleared
                            // before it is added; an older page skips ids already shown.
                            if (ui != null && (newest || indexOf(ui.id) < 0)) {
                                page.add(ui);
                            }
                        }
                    }
                    if (newest) {
                        messageList.clear();
                    }
                    messageList.addAll(0, page);
                    if (newest && !selectedMessages.isEmpty()) { // picked messages stay picked on the reloaded rows
                        List<UIMessage> picked = new ArrayList<>(selectedMessages);
                        selectedMessages.clear();
                        for (UIMessage old : picked) {
                            int index = indexOf(old.id);
                            // The reloaded rows are new objects, so each picked message is swapped
                            // for the row with its id; one no longer listed stays picked as it
                            // was.
                            selectedMessages.add(index < 0 ? old : messageList.get(index));
                        }
                    }
                    if (newest || adapter == null) {
                        notifyDataSetChanged();
                    } else {
                        adapter.notifyItemRangeInserted(0, page.size()); // an older page keeps the user's place
                    }
                    // Asks for the emoji replies of only this page's messages.
                    loadEmojiReplies(page);
                    if (newest || jumpId != null) {
                        // opened at a message (a reply's original, a pinned one): older pages load until it
                        // shows, else the newest
                        int jump = indexOf(jumpId);
                        if (jump >= 0 && recyclerView != null) {
                            recyclerView.scrollToPosition(jump);
                            jumpId = null;
                        } else if (jumpId != null && hasMore) {
                            // loading was reset above, so this request goes out and its result
                            // runs this same branch again, until the message is found or hasMore
                            // turns false.
                            loadMessages(false);
                        } else {
                            // When history runs out without the message, the jump is dropped and
                            // the list goes to the bottom.
                            jumpId = null;
                            scrollToBottom();
                        }
                    }
                    if (newest) {
                        // Only a newest load marks messages read; older pages do not.
                        markRead();
                    }
                });
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                // hasMore is untouched on error, so a later scroll can retry the same page.
                runOnUi(() -> loading = false);
                AppLog.e(TAG, "history failed: " + (errorMsg == null ? "" : errorMsg.getErrorMsg()));
            }
        };
        // The start is "0" for the newest page or an empty list, and otherwise the id of the
        // oldest shown row. A request that cannot be sent clears loading at once.
        if (!requestHistory(chatTarget, newest || messageList.isEmpty() ? "0" : messageList.get(0).id, PAGE_SIZE, 0,
                pageCallback)) {
            loading = false;
        }
    }

    /**
     * Asks for a page of a one-to-one or group chat's history (kOPGetGroupMsg for a group), older than the message
     * "start" ("0": the newest), of the kind (0 = all); false when the request could not be sent.
     */
    public static boolean requestHistory(ChatTarget chatTarget, String start, int count, int kind,
                                         PageResultCallback<Message> callback) {
        // Needs a non-null target. The request always holds cond with end "0", count and kind,
        // plus either group_id and group_type or a user object with cid and uid; secret_token is
        // added only when the target has one. Group chats go through ImRequestClient, and
        // one-to-one chats through SingleChatMsgClient with the same JSON read into GetMsgParam.
        boolean group = chatTarget.getConversationType() == ConversationType.GROUP;
        JsonObject cond = new JsonObject();
        cond.addProperty("start", start);
        cond.addProperty("end", "0");
        JsonObject json = new JsonObject();
        if (group) {
            json.addProperty("group_id", chatTarget.getGroupId());
            json.addProperty("group_type", chatTarget.getGroupType());
        } else {
            JsonObject user = new JsonObject();
            user.addProperty("cid", chatTarget.getCid());
            user.addProperty("uid", chatTarget.getUid());
            json.add("user", user);
        }
        json.add("cond", cond);
        json.addProperty("count", count);
        json.addProperty("kind", kind);
        if (chatTarget.getSecretToken() != null) {
            json.addProperty("secret_token", chatTarget.getSecretToken());
        }
        return group
                ? ImRequestClient.getInstance().request(SdkOpCode.kOPGetGroupMsg, json.toString(), "GetGroupChatMsg", callback)
                : SingleChatMsgClient.getInstance().GetSingleChatMsg(GsonUtil.getObject(json.toString(), GetMsgParam.class), callback);
    }

    /** A page of the system group's messages (kOPGetSysMsg, newest first), as a chat's history loads. */
    private void loadSysMessages(final boolean newest) {
        // Uses the same loading and hasMore flags as the chat history, and the same start rule,
        // taken from sysMessageList.
        if (loading || (!newest && !hasMore)) {
            return;
        }
        loading = true;
        JsonObject cond = new JsonObject();
        cond.addProperty("start", newest || sysMessageList.isEmpty() ? "0" : sysMessageList.get(0).id);
        cond.addProperty("end", "0");
        JsonObject json = new JsonObject();
        json.addProperty("sys_group", chatTarget.getSysGroupId());
        json.add("cond", cond);
        json.addProperty("count", PAGE_SIZE);
        boolean sent = ImRequestClient.getInstance().request(SdkOpCode.kOPGetSysMsg, json.toString(), "GetSysMsg",
                new PageResultCallback<Message>() {
                    @Override
                    public void onSuccess(final List<Message> data, final boolean isEnd) {
                        runOnUi(() -> {
                            loading = false;
                            hasMore = !isEnd;
                            List<UISysMessage> page = new ArrayList<>();
                            MessageMapper mapper = new MessageMapper();
                            // A null page starts the loop at -1, so nothing is added and an empty
                            // page is shown.
                            for (int i = data == null ? -1 : data.size() - 1; i >= 0; i--) {
                                UISysMessage sysMessage = WeaverIMClient.toUISysMessage(mapper, data.get(i));
                                if (sysMessage != null) {
                                    page.add(sysMessage);
                                }
                            }
                            // A page from this request always goes above; a newest one replaces
                            // what is shown.
                            showSysMessages(page, true, newest);
                        });
                    }

                    @Override
                    public void onError(ErrorMsg errorMsg) {
                        runOnUi(() -> loading = false);
                        AppLog.e(TAG, "system messages failed: " + (errorMsg == null ? "" : errorMsg.getErrorMsg()));
                    }
                });
        if (!sent) {
            loading = false;
        }
    }

    /** Puts system messages (oldest first) above (an older page) or below the shown ones; a newest page replaces them. */
    private void showSysMessages(List<UISysMessage> messages, boolean above, boolean replace) {
        // Each message whose id is already shown is skipped, and a null id never matches, so that
        // message is always added. For example, shown [b, c] and an older page [a, b] give [a, b,
        // c]. After appending below or replacing, the list scrolls to the last row; an older page
        // leaves the scroll alone.
        if (replace) {
            sysMessageList.clear();
        }
        List<UISysMessage> added = new ArrayList<>();
        for (UISysMessage message : messages) {
            boolean shown = false;
            for (UISysMessage old : sysMessageList) {
                shown |= message.id != null && message.id.equals(old.id);
            }
            if (!shown) {
                added.add(message);
            }
        }
        sysMessageList.addAll(above ? 0 : sysMessageList.size(), added);
        sysAdapter.notifyDataSetChanged();
        if (!above || replace) {
            recyclerView.scrollToPosition(Math.max(0, sysMessageList.size() - 1));
        }
    }

    /**
     * Ids already listed are skipped, so a message pushed twice shows once. Each insert is
     * notified by its position, then the list scrolls to the bottom and marks messages read.
     */
    private void appendMessages(List<Message> messages) {
        MessageMapper mapper = new MessageMapper();
        for (Message message : messages) {
            UIMessage ui = mapper.transformMessage(message);
            if (ui != null && indexOf(ui.id) < 0) {
                messageList.add(ui);
                if (adapter != null) {
                    adapter.notifyItemInserted(messageList.size() - 1);
                }
            }
        }
        scrollToBottom();
        markRead();
    }

    /**
     * Messages of the logged-in user, or those without a sender or id, are skipped. The rest go to
     * the engine in one batch, except burn messages from others that are not voice: each of those
     * is marked on its own so its burn countdown can start once the mark succeeds. Every call
     * covers the whole list, not just new rows.
     */
    private void markRead() {
        if (chatTarget == null || messageList.isEmpty()) {
            return;
        }
        List<String> ids = new ArrayList<>();
        for (final UIMessage message : messageList) {
            if (message.sender == null || message.sender.isLoginUser() || TextUtils.isEmpty(message.id)) {
                continue;
            }
            if (!"1".equals(message.des) || MessageViewType.isBurnVoiceMessage(message)) {
                ids.add(message.id);
            } else {
                // a burn message of another user, once read, counts down and is burnt (a voice one once played)
                WeaverIMClient.getInstance().markMessageReadByIds(chatTarget, Collections.singletonList(message.id), new Callback() {
                    @Override
                    public void onSuccess() {
                        BurnMessageManager.getMessageBurnInfo(message, null, false);
                    }

                    @Override
                    public void onError(ErrorMsg errorMsg) {
                    }
                }, true);
            }
        }
        if (!ids.isEmpty()) {
            WeaverIMClient.getInstance().markMessageReadByIds(chatTarget, ids, null);
        }
    }

    /**
     * When the page is no longer attached, the runnable is dropped, so a result arriving after
     * detach changes nothing.
     */
    private void runOnUi(Runnable runnable) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(runnable);
        }
    }

    /** Brings the message into view (a pinned one tapped in the bar), loading older pages until it shows. */
    private void scrollToMessage(String msgId) {
        // A message not yet loaded becomes the jump target, and loadMessages(false) keeps paging
        // back until it shows; when nothing older exists, nothing happens.
        int index = indexOf(msgId);
        if (index >= 0) {
            recyclerView.scrollToPosition(index);
        } else if (hasMore) {
            jumpId = msgId;
            loadMessages(false);
        }
    }

    /**
     * Linear scan by id, so it costs one pass over messageList; a null id is never found.
     */
    private int indexOf(String msgId) {
        if (msgId == null) {
            return -1;
        }
        for (int i = 0; i < messageList.size(); i++) {
            if (msgId.equals(messageList.get(i).id)) {
                return i;
            }
        }
        return -1;
    }

    private void scrollToBottom() {
        if (recyclerView != null && !messageList.isEmpty()) {
            recyclerView.scrollToPosition(messageList.size() - 1);
        }
    }

    private void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void notifyDataSetChangedWhenHasData() {
        if (!messageList.isEmpty()) {
            notifyDataSetChanged();
        }
    }

    /**
     * Out-of-range positions are ignored, so a stale index cannot crash the adapter.
     */
    public void notifyItemChanged(int position, Object payload) {
        if (adapter != null && position >= 0 && position < messageList.size()) {
            adapter.notifyItemChanged(position, payload);
        }
    }

    /**
     * Replaces the row having the message's id with this object; a message not on screen is
     * ignored.
     */
    private void refreshMessage(UIMessage message) {
        if (message == null) {
            return;
        }
        int index = indexOf(message.id);
        if (index >= 0) {
            messageList.set(index, message);
            notifyItemChanged(index, null);
        }
    }

    public boolean isMessageListEmpty() {
        return messageList.isEmpty();
    }

    public String getLastMsgId() {
        // An empty string when nothing is loaded.
        return messageList.isEmpty() ? "" : messageList.get(messageList.size() - 1).id;
    }

    // ------------------------------------------------------------------ sending

    private final SendMessageCallback sendCallback = new SendMessageCallback() {
        // Called for the first display and every later update of a sent message. The row is looked
        // up by oldId when set, falling back to id, and replaced in place; a message not on screen
        // is appended at the bottom. The container hears only about messages whose status is
        // success.
        @Override
        public void onMessageAction(UIMessage message) {
            if (message == null) {
                return;
            }
            int index = indexOf(message.oldId != null ? message.oldId : message.id);
            if (index < 0) {
                index = indexOf(message.id);
            }
            if (index >= 0) {
                messageList.set(index, message);
                notifyItemChanged(index, null);
            } else {
                messageList.add(message);
                if (adapter != null) {
                    adapter.notifyItemInserted(messageList.size() - 1);
                }
                scrollToBottom();
            }
            if (message.status != null && message.status.isSuccess() && behaviorListener != null) {
                behaviorListener.onMessageSend(message);
            }
        }

        @Override
        public void onError(ErrorMsg errorMsg) {
            AppToast.toastShort(errorMsg == null ? "" : errorMsg.getErrorMsg());
        }
    };

    /** Sends a composed message to this chat; it shows at once and updates as it goes out. */
    public void sendMessage(MsgObject msgObject) {
        if (chatTarget == null || msgObject == null) {
            return;
        }
        // Burn style applies only to text, rich text and image messages; voice and files go out
        // normally.
        if (burnStyle && (msgObject.getMsgType() == MsgObject.TYPE_TEXT || msgObject.getMsgType() == MsgObject.TYPE_RICH_TEXT
                || msgObject.getMsgType() == MsgObject.TYPE_IMAGE)) {
            // burn after reading: text and pictures typed or picked in burn style
            msgObject.setBurn(true);
        }
        if (msgObject.getMsgType() == MsgObject.TYPE_FILE && !TextUtils.isEmpty(msgObject.getFileId())) {
            // a file already on the server (converted to a collaborative document) keeps the size its message told
            for (UIMessage item : messageList) {
                if (item.fileLength > 0 && TextUtils.equals(item.fileId, msgObject.getFileId())) {
                    // When several rows share the file id, the last one with a length wins.
                    msgObject.setSize(item.fileLength);
                }
            }
        }
        compositeCallbackWrapper.add(WeaverIMClient.getInstance().sendMessage(chatTarget, msgObject, sendCallback));
    }

    /**
     * Blank input is ignored. The input is emptied only after sendText has read its text, rich
     * ranges and mentions.
     */
    private void sendInputText() {
        String text = messageInput.getText() == null ? "" : messageInput.getText().toString();
        if (text.trim().isEmpty()) {
            return;
        }
        // a draft handed back by the full-screen editor may hold its pictures
        sendText(text, Utility.reqRichTxtDatas(messageInput.getText(), messageInput.getAtTargetList()),
                messageInput.getAtTargetList());
        messageInput.setText("");
    }

    /**
     * Sends typed text (with its mentions): as a reply when one is set, or as the pending instruction's input.
     * Text with images from the full-screen editor (richTxts holding an image) goes out as one rich message.
     */
    private void sendText(String text, List<FullRichTxt> richTxts, List<AtTarget> atTargets) {
        // The mention targets are folded into the text first. A reply attaches Rmsg with the
        // original's id, type, text or summary, and sender. A quote instead prepends the quoted
        // text: for sender Ann saying "hi" and typed "ok", the content becomes "「Ann: hi」\nok".
        String content = IMUtils.getReformatAtText(text, atTargets);
        String quoted = "";
        Rmsg rmsg = null;
        if (replyMessage != null && !replyIsQuote) {
            // a reply names the message it answers, which its bubble shows and opens
            rmsg = new Rmsg();
            rmsg.msgid = replyMessage.id;
            rmsg.type = String.valueOf(replyMessage.messageType);
            rmsg.v = replyMessage.content == null ? IMUtils.getMessageSummary(replyMessage) : replyMessage.content;
            if (replyMessage.sender != null) {
                rmsg.scid = replyMessage.sender.getCid();
                rmsg.suid = replyMessage.sender.getUid();
                rmsg.sname = replyMessage.sender.getName();
            }
        } else if (replyMessage != null) {
            quoted = "「" + (replyMessage.sender == null ? "" : replyMessage.sender.getName() + ": ")
                    + (replyMessage.content == null ? "" : replyMessage.content) + "」\n";
            content = quoted + content;
        }
        if (!instructIds.isEmpty()) {
            // An armed instruction takes the raw typed text, not the quoted content, and no
            // message is sent. clearReply runs only afterwards, because runInstruct reads
            // replyMessage.
            runInstruct(instructIds.remove(instructIds.size() - 1), text);
        } else {
            MsgObject object;
            if (hasImage(richTxts)) {
                List<FullRichTxt> ranges = new ArrayList<>();
                // Rich text gets the quote as its own leading range, before the editor's ranges.
                if (!quoted.isEmpty()) {
                    FullRichTxt quote = new FullRichTxt();
                    quote.rTxt = new RangeTxt(quoted);
                    ranges.add(quote);
                }
                ranges.addAll(richTxts);
                object = MsgObject.getRichTextObject(content, ranges, atTargets);
            } else {
                // Text without images goes out as a plain text message with its mention targets.
                object = MsgObject.getTextObject(content, atTargets);
            }
            object.setRmsg(rmsg);
            sendMessage(object);
        }
        clearReply();
    }

    private static boolean hasImage(List<FullRichTxt> richTxts) {
        if (richTxts != null) {
            for (FullRichTxt range : richTxts) {
                if (range != null && range.rImg != null) {
                    return true;
                }
            }
        }
        return false;
    }

    public void sendImageMessage(String path) {
        if (!TextUtils.isEmpty(path)) {
            sendMessage(MsgObject.getImgObject(new File(path)));
        }
    }

    /** A video goes out as a file message carrying the video. */
    public void sendVideoMessage(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            sendMessage(MsgObject.getFileObject(file, file.getName()));
        }
    }

    /** Sends picked media: images as image messages, anything else as files. */
    public void onMediaSend(List<String> paths, boolean original) {
        // Chooses by file extension, case-insensitively: .mp4, .3gp and .mov are sent as videos,
        // and any other path as an image. For example, "clip.MOV" is sent as a video. Empty paths
        // are skipped.
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            String lower = path.toLowerCase();
            if (lower.endsWith(".mp4") || lower.endsWith(".3gp") || lower.endsWith(".mov")) {
                sendVideoMessage(path);
            } else {
                sendImageMessage(path);
            }
        }
    }

    /** The picked images were handed on at once (sent, or put into the full-screen editor): nothing is kept here. */
    public void onClearImageSelected() {
    }

    /**
     * In reply mode the picked images go with the reply: the full-screen editor opens with the typed text and
     * the images after it (it uploads them), and what it sends goes out as the reply.
     */
    public void startRichInReplyModeKeyBoardImg(List<String> paths) {
        if (paths == null || paths.isEmpty() || getActivity() == null) {
            return;
        }
        // Each image is appended as one object replacement character covered by an ImageSpan of
        // that picture, so the editor receives the typed text followed by the images in picking
        // order.
        SpannableStringBuilder text = new SpannableStringBuilder(messageInput.getText() == null ? "" : messageInput.getText());
        for (String path : paths) {
            int start = text.length();
            text.append("\uFFFC");
            text.setSpan(new ImageSpan(MediaUtils.createImage(path), ""), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        RichTextActivity.startActivity(getActivity(), chatTarget, text, true, true, true);
    }

    /**
     * On success the failed row is removed by its old id and the result is shown through
     * sendCallback, like a new send. On failure the row is redrawn with the returned message, or
     * with the original when none comes back.
     */
    public void resendMessage(final UIMessage message) {
        if (chatTarget == null || message == null) {
            return;
        }
        WeaverIMClient.getInstance().resendFailedMessage(chatTarget, message, new ResendFailMsgCallback<UIMessage>() {
            @Override
            public void onSuccess(UIMessage result) {
                runOnUi(() -> {
                    deleteLocal(message.id);
                    sendCallback.onMessageAction(result);
                });
            }

            @Override
            public void onError(UIMessage result) {
                runOnUi(() -> refreshMessage(result != null ? result : message));
            }
        });
    }

    /** Removes a failed message from the engine's failed list and from the screen. */
    public void deleteFailedMsg(UIMessage message) {
        if (message == null) {
            return;
        }
        // A one-to-one chat deletes the saved failed copy, identified by the user's cid and uid
        // and the client message id; the row is removed locally in every case.
        if (chatTarget != null && chatTarget.isSingleChat()) {
            JsonObject user = new JsonObject();
            user.addProperty("cid", chatTarget.getCid());
            user.addProperty("uid", chatTarget.getUid());
            JsonObject json = new JsonObject();
            json.add("user", user);
            json.addProperty("cli_msgid", message.id);
            ImRequestClient.getInstance().request(SdkOpCode.kOPDeleteSavedFailedSingleMsg, json.toString(),
                    "DeleteSavedFailedSingleMsg", null);
        } else if (chatTarget != null) {
            requestDelete(message.id); // a group's failed message: the engine forgets it as a sent one
        }
        deleteLocal(message.id);
    }

    private void deleteLocal(String msgId) {
        int index = indexOf(msgId);
        if (index >= 0) {
            messageList.remove(index);
            if (adapter != null) {
                adapter.notifyItemRemoved(index);
            }
        }
    }

    /** Deletes a message: for everyone (server copy too) or only from this device's view. */
    public void deleteMsg(UIMessage message, boolean deleteForAll) {
        if (message == null) {
            return;
        }
        if (deleteForAll) {
            requestDelete(message.id);
        }
        deleteLocal(message.id);
        selectedMessages.remove(message);
    }

    /**
     * The request carries one id in msgids and later set to 0, and it is sent without a callback,
     * so its outcome is not reported back here.
     */
    private void requestDelete(String msgId) {
        JsonObject json = new JsonObject();
        com.google.gson.JsonArray ids = new com.google.gson.JsonArray();
        ids.add(msgId);
        json.add("msgids", ids);
        json.addProperty("later", 0);
        ImRequestClient.getInstance().request(SdkOpCode.kOPDelMsg, json.toString(), "DelMsg", null);
    }

    /**
     * Revokes a message: the server copy is deleted and the row turns into a "message revoked"
     * tip (the engine has no separate revoke request).
     */
    public void revokeMessage(UIMessage message) {
        // The server copy is deleted first; the container is told even when the message is not on
        // screen.
        if (message == null) {
            return;
        }
        requestDelete(message.id);
        int index = indexOf(message.id);
        if (index >= 0) {
            // the row becomes a tip without the revoked body: it shows the notice, not the text
            UIMessage revoked = messageList.get(index);
            // The tip keeps the revoked message's id, time and sender, so later lookups by id find
            // the tip and its row keeps its place and time label.
            UIMessage tip = new UIMessage();
            tip.id = revoked.id;
            tip.time = revoked.time;
            tip.showTime = revoked.showTime;
            tip.sender = revoked.sender;
            tip.messageType = MSG_REVOKE_TIP;
            tip.content = LanguageUtil.getTextFromId("", "You revoked a message");
            messageList.set(index, tip);
            notifyItemChanged(index, null);
        }
        if (behaviorListener != null) {
            behaviorListener.onMessageRevoke(message);
        }
    }

    /** Repeats a message (+1) in this chat; opType 1 sends the text again, others its summary. */
    public void setRepeatMessage(UIMessage message, int opType) {
        if (message == null) {
            return;
        }
        // The original text is used for opType 1 or for a text message; anything else repeats its
        // summary. For example, opType 2 on an image sends the image's summary text. Empty text
        // sends nothing.
        String text = opType == 1 || message.messageType == MSG_TEXT ? message.content : IMUtils.getMessageSummary(message);
        if (!TextUtils.isEmpty(text)) {
            sendMessage(MsgObject.getTextObject(text));
        }
    }

    /** The automatic reply of "deal with later": a reply to the message with the stored text. */
    public void quickSendReplyMessageInDealLater(UIMessage message, String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // The sender's name becomes plain "@name " text; no mention targets are passed with it.
        String prefix = message != null && message.sender != null ? "@" + message.sender.getName() + " " : "";
        sendMessage(MsgObject.getTextObject(prefix + content));
    }

    public void replyEmoji(UIMessage message, String emojiHex) {
        if (message == null || TextUtils.isEmpty(emojiHex)) {
            return;
        }
        // The hex code is read with an optional "0x" removed: "1f44c" and "0x1f44c" both give code
        // point 0x1F44C, which becomes two chars.
        String emoji = new String(Character.toChars(Integer.parseInt(emojiHex.replace("0x", ""), 16)));
        setEmojiReply(message, emoji);
    }

    /** Sets the emoji reply on the message, or takes it back when the user has set it already. */
    private void setEmojiReply(UIMessage message, String emoji) {
        EmojiReplyData replies = message.emojiReplyData;
        // Type 2 is sent when the user's own emoji list already holds this emoji, and type 1
        // otherwise, so the same tap alternates between setting and taking back. A failure is
        // shown as a toast.
        int type = replies != null && replies.self_emoji != null && replies.self_emoji.contains(emoji) ? 2 : 1;
        compositeDisposable.add(WeaverIMClient.getInstance().setMsgEmojiReply(chatTarget, message.id, type, emoji)
                .subscribe(result -> AppLog.d(TAG, "emoji reply " + type + " on " + message.id),
                        e -> AppToast.toastShort(e.getMessage())));
    }

    /** The emoji replies of the loaded messages that have some. */
    private void loadEmojiReplies(List<UIMessage> page) {
        // Collects every message flagged as having replies whose replies are not yet loaded, and
        // sends one request for all of them. The source is taken from the last such message; with
        // no such message, nothing is requested.
        List<String> ids = new ArrayList<>();
        EmojiReplyMsgSource source = null;
        for (UIMessage message : page) {
            if (message.isHaveEmojiReply && !message.isReplyEmojiLoaded) {
                ids.add(message.id);
                source = message.message.getEmojiReplyMsgSource();
            }
        }
        if (source != null) {
            compositeDisposable.add(WeaverIMClient.getInstance().getMsgEmojiReply(source, ids)
                    .subscribe(this::setEmojiReplies, e -> AppLog.e(TAG, "emoji replies: " + e.getMessage())));
        }
    }

    /** The replies of notice 452 (or of loaded messages) go onto the listed messages of this chat. */
    private void setEmojiReplies(MsgEmojiReplyData data) {
        // For each listed id that is on screen, builds a fresh EmojiReplyData from the entries of
        // self_emoji and list carrying that id, replacing what the row had. Setting
        // isReplyEmojiLoaded stops loadEmojiReplies from asking again, and isHaveEmojiReply
        // follows whether any list entry remains.
        for (Long msgId : data.getMsgids()) {
            int index = indexOf(String.valueOf(msgId));
            if (index < 0) {
                continue;
            }
            EmojiReplyData replies = new EmojiReplyData();
            replies.self_emoji = new ArrayList<>();
            replies.list = new ArrayList<>();
            for (SelfEmoji self : data.getSelf_emoji() == null ? new ArrayList<SelfEmoji>() : data.getSelf_emoji()) {
                if (self.msgid == msgId && self.emojis != null) {
                    replies.self_emoji.addAll(self.emojis);
                }
            }
            for (EmojiList emoji : data.getList() == null ? new ArrayList<EmojiList>() : data.getList()) {
                if (emoji.msgid == msgId) {
                    replies.list.add(emoji);
                }
            }
            UIMessage message = messageList.get(index);
            message.emojiReplyData = replies;
            message.isHaveEmojiReply = !replies.list.isEmpty();
            message.isReplyEmojiLoaded = true;
            if (message.message != null) {
                message.message.setEmojiReplyMsgSource(data.getSource());
            }
            notifyItemChanged(index, null);
        }
    }

    /** "添加" on a sticker message: its picture (already a server file) joins the user's collected stickers. */
    public void addExpressionMessage(UIMessage message) {
        // Needs the message's server file id; the item copies its size and dimensions from the
        // message.
        if (message == null || TextUtils.isEmpty(message.fileId)) {
            return;
        }
        ExpressionDatas.ExpressionItem item = new ExpressionDatas.ExpressionItem();
        item.fileId = message.fileId;
        item.width = message.imgWidth;
        item.height = message.imgHeight;
        item.size = message.fileLength;
        StickerManager.getInstance().addExpressionDatas(Collections.singletonList(item), false);
    }

    // ------------------------------------------------------------------ input

    public MessageEditText getMessageInput() {
        return messageInput;
    }

    /**
     * Sets both the message and the quote flag, and shows the preview with the message text, or
     * its summary when it has none. A null message ends reply mode.
     */
    public void insertReplyMessage(UIMessage message, boolean showKeyboard, boolean isQuote) {
        replyMessage = message;
        replyIsQuote = isQuote;
        if (message == null) {
            clearReply();
            return;
        }
        String who = message.sender == null ? "" : message.sender.getName();
        replyPreview.setText(LanguageUtil.getTextFromId("", "Reply") + " " + who + ": "
                + (message.content == null ? IMUtils.getMessageSummary(message) : message.content) + "  ×");
        replyPreview.setVisibility(View.VISIBLE);
        if (showKeyboard) {
            messageInput.requestFocus();
        }
    }

    public void insertRefMessage(UIMessage message, boolean showKeyboard) {
        insertReplyMessage(message, showKeyboard, true);
    }

    private void clearReply() {
        replyMessage = null;
        replyIsQuote = false;
        if (replyPreview != null) {
            replyPreview.setVisibility(View.GONE);
        }
    }

    public boolean isReplyMode() {
        return replyMessage != null;
    }

    public void resetFuncLayout() {
        if (menuPanel != null) {
            menuPanel.setVisibility(View.GONE);
        }
    }

    /** Voice input: the dictation page edits the typed text; its text comes back here, or is sent. */
    public void showVoiceLayout() {
        // The dictation page starts with the current input and gets the panel height in pixels;
        // its result comes back through onActivityResult.
        resetFuncLayout();
        if (getContext() == null) {
            return;
        }
        Intent intent = new Intent(getContext(), ContainerActivity.class)
                .putExtra(ContainerActivity.EXTRA_TYPE, ContainerActivity.TYPE_VOICE_INPUT)
                .putExtras(VoiceInputFragment.newInstance(messageInput.getText() == null ? "" : messageInput.getText().toString(),
                        com.zalmevel.app.imkit.utils.DensityUtils.dp2px(VOICE_LAYOUT_HEIGHT_DP)).getArguments());
        startActivityForResult(intent, REQUEST_VOICE_INPUT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful dictation result is used. Its text replaces the input with the cursor
        // at the end, and with IS_SEND set it is sent at once through sendInputText, which ignores
        // blank text.
        if (requestCode != REQUEST_VOICE_INPUT || resultCode != android.app.Activity.RESULT_OK || data == null) {
            return;
        }
        String text = data.getStringExtra(VoiceInputFragment.DEFAULT_TEXT_STRING);
        messageInput.setText(text == null ? "" : text);
        messageInput.setSelection(messageInput.getText().length());
        if (data.getBooleanExtra(VoiceInputFragment.IS_SEND, false)) {
            sendInputText();
        }
    }

    /** Closes the voice input (the keyboard). */
    public void unCollectionVoiceInputViews() {
        com.zalmevel.app.imkit.utils.KeyboardUtils.hideSoftInput(messageInput);
    }

    /** Views a tap outside of which closes the keyboard/panels. */
    public View[] getIgnoreViews() {
        return new View[]{inputBar, menuPanel, replyPreview};
    }

    public boolean isChatInputHide() {
        return inputBar == null || inputBar.getVisibility() != View.VISIBLE;
    }

    /** Before the common-words page opens: the phrase picked there goes into the input at the cursor. */
    public void setCommonMessage() {
        // Also ends burn style. The picked phrase goes in at the cursor, where a missing selection
        // (-1) is clamped to the start of the text.
        burnStyle = false;
        burnStyleListener = null;
        messageInput.setHint("");
        CommandMessageDispatchUtils.getDefault().registerStringCallBackSingle(
                content -> messageInput.getText().insert(Math.max(messageInput.getSelectionStart(), 0), content));
    }

    /** Burn-after-reading input: the picture button then picks burn pictures (burnMsgTypes: the kinds that burn). */
    public void setBurnMessageStyle(boolean burn, String burnMsgTypes, FunctionalKeyboard.onBurnStyleListener listener) {
        // Only the flag, the listener and the hint change; openGallery and sendMessage read them.
        this.burnStyle = burn;
        this.burnStyleListener = listener;
        messageInput.setHint(burn ? LanguageUtil.getTextFromId("265380", "阅后即焚") : "");
    }

    public boolean isBurnStyle() {
        return burnStyle;
    }

    /**
     * A burnt message leaves the list; otherwise its row is redrawn so the countdown shows.
     * Messages not on screen are ignored.
     */
    public void notifyBurnMsgTimerViews(BurnCountEvent event) {
        if (event != null && event.message != null) {
            int index = indexOf(event.message.id);
            if (index >= 0) {
                if (event.isBurn) {
                    deleteLocal(event.message.id);
                } else {
                    notifyItemChanged(index, null);
                }
            }
        }
    }

    /** Shows the "more" panel items (already filtered by the container). */
    public void registerChatMenuItem(List<MoreMenuItem> items, boolean replace) {
        // For example, a panel [A, B, I1] registered with [C] without replace becomes [A, B], then
        // [A, B, C], then [A, B, C, I1]; with replace it becomes [C, I1].
        chatMenuItems.removeAll(instructMenuItems);
        if (replace) {
            chatMenuItems.clear();
        }
        if (items != null) {
            chatMenuItems.addAll(items);
        }
        chatMenuItems.addAll(instructMenuItems);
        if (menuPanelAdapter != null) {
            menuPanelAdapter.setNewData(chatMenuItems);
        }
    }

    public void notifyChatMenuChanged(MoreMenuItem item) {
        int index = chatMenuItems.indexOf(item);
        if (menuPanelAdapter != null && index >= 0) {
            menuPanelAdapter.notifyItemChanged(index);
        }
    }

    /** Re-draws the messages so that anonymous senders show with their current names. */
    public void refreshAnonymousDisplay() {
        notifyDataSetChanged();
    }

    /** Lists the team's instructions that are on (the cached instruction list) after the panel's menus. */
    public void refreshFuncKeyBoardInstruct() {
        // Instruction items are built only when the business service is loaded, reports
        // instructions on, and the cached result is complete at every level. Each entry with
        // status 1 and a non-empty name gets the same icon, read from the app's resources, and its
        // own click.
        chatMenuItems.removeAll(instructMenuItems);
        instructMenuItems.clear();
        IGetBusinessKitService service = EmobileServiceLoader.load(IGetBusinessKitService.class);
        GetInstructionsResult result = CacheAPI.getSyn(GetInstructionsResult.class);
        if (service != null && service.isInstructOpen() && result != null && result.getData() != null
                && result.getData().getData() != null && result.getData().getData().getDatas() != null) {
            Uri icon = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + Utils.getApp().getPackageName()
                    + "/" + com.zalmevel.app.imlib.R.drawable.quick_instruct_icon);
            for (GetInstructionsData data : result.getData().getData().getDatas()) {
                if (data != null && data.getStatus() == 1 && !TextUtils.isEmpty(data.getName())) {
                    MoreMenuItem item = new MoreMenuItem(icon, data.getName(), data);
                    item.clickListener = (menuItem, adapter, view, position, isLongPress) -> onInstructClick(data);
                    instructMenuItems.add(item);
                }
            }
        }
        chatMenuItems.addAll(instructMenuItems);
        if (menuPanelAdapter != null) {
            menuPanelAdapter.setNewData(chatMenuItems);
        }
    }

    /** An instruction that names an address opens it; one without arms itself for the next text. */
    private void onInstructClick(GetInstructionsData data) {
        // An instruction without a URL is armed for the next text; one with a URL is opened by the
        // container, together with its open mode and parameters.
        if (TextUtils.isEmpty(data.getUrl())) {
            operationInstructs(data.getInstId());
        } else if (behaviorListener != null) {
            InstructOpenExt ext = new InstructOpenExt();
            ext.openMode = data.getOpenMode();
            ext.paramStr = data.getParam();
            behaviorListener.openInstructUrl(data.getUrl(), data.getName(), false, ext);
        }
    }

    /** Arms a chat instruction: the next text the user sends runs it (see runInstruct). */
    public void operationInstructs(String instructId) {
        // An empty id is ignored; several armed ids are run last first, one per sent text.
        if (!TextUtils.isEmpty(instructId)) {
            instructIds.add(instructId);
            messageInput.requestFocus();
        }
    }

    /** Runs the pending instruction with the typed text and the quoted message as its data. */
    private void runInstruct(String instructId, String text) {
        // The instruction's data holds the typed text, plus the id and text of the message being
        // answered when in reply mode. A failure shows a toast whose text does not depend on the
        // error.
        JsonObject data = new JsonObject();
        data.addProperty("text", text);
        if (replyMessage != null) {
            data.addProperty("msgid", replyMessage.id);
            data.addProperty("content", replyMessage.content);
        }
        compositeDisposable.add(WeaverIMClient.getInstance().execMenuItem(instructId, chatTarget, null, data.toString())
                .subscribe(result -> AppLog.d(TAG, "instruct " + instructId + " done"),
                        e -> AppToast.toastShort(LanguageUtil.getTextFromId("253511", "该菜单对应指令已失效，可通知管理员检查"))));
    }

    /** Input disabled (muted group, left group...): the bar is replaced by a hint. */
    public void setDisableView(boolean show, boolean silencedByAdmin) {
        // silenced simply mirrors show; silencedByAdmin only picks the hint text. The input bar is
        // not changed for shared or history-select pages, which keep it hidden.
        showDisableView = show;
        silenced = show;
        disableView.setText(silencedByAdmin ? LanguageUtil.getTextFromId("", "You are muted in this group")
                : LanguageUtil.getTextFromId("", "Messages cannot be sent in this chat"));
        disableView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!isFromShare(fromWhere) && !onlySelectChatHistory) {
            inputBar.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    public void setAbleView() {
        setDisableView(false, false);
    }

    public boolean isShowDisableView() {
        return showDisableView;
    }

    public boolean isSilenced() {
        return silenced;
    }

    public void setEntityConfigVisible(View.OnClickListener listener) {
        if (entityConfigView != null) {
            entityConfigView.setVisibility(View.VISIBLE);
            entityConfigView.setOnClickListener(listener);
        }
    }

    /** A robot the user may not talk to: the input is closed with a hint. */
    public void renderRobotChatPermissionView() {
        setDisableView(true, false);
        // Replaces the generic text just set by setDisableView.
        disableView.setText(LanguageUtil.getTextFromId("", "You have no permission to talk to this robot"));
    }

    public void onShowTopicView(UIMessage message) {
        if (behaviorListener != null && message != null) {
            // Anchors the topic popup on topicView when set, otherwise on the message list.
            behaviorListener.onTopicIconClick(topicView != null ? topicView : recyclerView, message);
        }
    }

    public void onAvatarLongClick(View view, UIMessage message) {
        if (message == null || message.sender == null) {
            return;
        }
        AtTarget target = AtTarget.getAtUserTarget(message.sender.getCid(), message.sender.getUid(),
                message.sender.getName());
        List<AtTarget> list = new ArrayList<>();
        list.add(target);
        messageInput.insertAtTarget(list, true); // no typed "@" to replace
        messageInput.requestFocus();
    }

    public boolean isFriendApply() {
        return false;
    }

    public boolean isOnlySelectChatHistory() {
        return onlySelectChatHistory;
    }

    // ------------------------------------------------------------------ message states

    public void setVoiceToTextView(UIMessage message) {
        refreshMessage(message);
    }

    public void setTranslateMsgState(UIMessage message) {
        refreshMessage(message);
    }

    public void setMessageAddAppendViews(UIMessage message) {
        // The flag is set on the given object before it replaces the row with its id.
        if (message != null) {
            message.isAppendMsg = true;
            refreshMessage(message);
        }
    }

    // ------------------------------------------------------------------ pinned messages, group

    public MessageTopView obtainMessageTopView() {
        return messageTopView;
    }

    public boolean isMsgTop(String msgId) {
        return messageTopView != null && messageTopView.isMsgTop(msgId);
    }

    public boolean isMsgTopOperator(String msgId, SimpleUser user) {
        return messageTopView != null && messageTopView.isMsgTopOperator(msgId, user);
    }

    public void setOrCancelMsgTop(long groupId, String msgId, int type) {
        if (messageTopView != null) {
            messageTopView.setOrCancelMsgTop(groupId, msgId, type);
        }
    }

    public GroupInfo getGroupInfo() {
        // The page's own copy comes first, then the pinned bar's; null when neither has one.
        return groupInfo != null ? groupInfo : (messageTopView == null ? null : messageTopView.getGroupInfo());
    }

    /** The group's real member count (the pinned bar and read states use the group info). */
    public void resetGroupInfoCount(int count) {
        GroupInfo info = getGroupInfo();
        if (info != null) {
            // Stores the info as the page's own copy, so later calls return the updated count even
            // when it came from the pinned bar.
            info.memberCount = count;
            groupInfo = info;
        }
    }

    /** The @-reminder state handed to the group info page: messages that mention the user. */
    public int getReminder() {
        // Adds up the reminder values of every loaded message.
        int count = 0;
        for (UIMessage message : messageList) {
            count += message.reminder;
        }
        return count;
    }

    // ------------------------------------------------------------------ select mode

    public void enterSelectMode(UIMessage first) {
        // Starts a new pick with first alone when given, swaps the input bar for the bottom bar,
        // and reports mode 1 with the count to the container.
        messageSelectMode = true;
        selectedMessages.clear();
        if (first != null) {
            selectedMessages.add(first);
        }
        inputBar.setVisibility(View.GONE);
        bottomMenuBar.setVisibility(View.VISIBLE);
        if (interfaceWithContainer != null) {
            interfaceWithContainer.setVideoMeetingViewGone();
        }
        if (behaviorListener != null) {
            behaviorListener.showSelectModelTitleBar(1, selectedMessages.size());
        }
        notifyDataSetChanged();
    }

    public void exitSelectMode() {
        // Pages opened for picking stay in select mode with the selection cleared. The input bar
        // returns only when the page is not shared, not history-only, not disabled and not a
        // page's selection.
        messageSelectMode = jsSelectMsg || onlySelectChatHistory;
        selectedMessages.clear();
        bottomMenuBar.setVisibility(jsSelectMsg ? View.VISIBLE : View.GONE); // a page's cancel/confirm stay
        if (!isFromShare(fromWhere) && !onlySelectChatHistory && !showDisableView && !jsSelectMsg) {
            inputBar.setVisibility(View.VISIBLE);
        }
        if (behaviorListener != null) {
            behaviorListener.showSelectModelTitleBar(0, 0);
        }
        notifyDataSetChanged();
    }

    /** The bottom bar of select mode: one button per menu, applied to the picked messages. */
    public void addBottomMenuData(List<MessageOperationMenu> menus, UIMessage message) {
        // message is passed to every menu as the first message, and is used by menus without a
        // case of their own.
        if (jsSelectMsg) {
            return; // the bar holds the page's cancel/confirm
        }
        bottomMenus.clear();
        bottomMenuBar.removeAllViews();
        if (menus == null) {
            return;
        }
        for (final MessageOperationMenu menu : menus) {
            bottomMenus.add(menu);
            Button button = new Button(getContext());
            button.setText(menu.getName());
            button.setOnClickListener(v -> onBottomMenuClick(v, message, menu));
            bottomMenuBar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    /** A bottom-bar action on the picked messages (forward, watch, to-do, delete, topic, save). */
    private void onBottomMenuClick(View view, UIMessage first, MessageOperationMenu menu) {
        if (behaviorListener == null) {
            return;
        }
        // The container hears of the click before the empty-selection check, so it is told even
        // when nothing is picked.
        behaviorListener.doBeforeMsgBottomClick(view, first, menu);
        final List<UIMessage> picked = new ArrayList<>(selectedMessages);
        if (picked.isEmpty()) {
            AppToast.toastShort(LanguageUtil.getTextFromId("", "Select messages first"));
            return;
        }
        switch (menu.getFunc()) {
            // Forwarding asks whether to send one by one or combined, and leaves select mode only
            // after a choice, which is why this case returns instead of breaking.
            case -2:
                new androidx.appcompat.app.AlertDialog.Builder(requireContext())
                        .setItems(new String[]{LanguageUtil.getTextFromId("", "Forward one by one"),
                                LanguageUtil.getTextFromId("", "Combine and forward")}, (d, which) -> {
                            if (which == 0) {
                                behaviorListener.onForwardMessage(picked);
                            } else {
                                behaviorListener.onCombineForwardMessage(picked);
                            }
                            exitSelectMode();
                        }).show();
                return;
            // The other listed cases hand the picked messages to the matching container call:
            // addMsgWatch with 0, addToDo, local deletion, combining into a topic, or saving each
            // to the phone.
            case -5:
                behaviorListener.addMsgWatch(chatTarget, picked, 0);
                break;
            case -6:
                behaviorListener.addToDo(chatTarget, picked);
                break;
            case -8:
                for (UIMessage message : picked) {
                    deleteMsg(message, false);
                }
                break;
            case -17:
                behaviorListener.onMultiMessageCombineToTopic(picked, chatTarget, null);
                break;
            case -25:
                for (UIMessage message : picked) {
                    behaviorListener.saveToPhone(message);
                }
                break;
            default:
                menu.onSelected(first);
                break;
        }
        exitSelectMode();
    }

    public ArrayList<UIMessage> getjsSelectedMsgList() {
        return new ArrayList<>(selectedMessages);
    }

    /**
     * remove returns false when the message was not picked, so the same tap adds it; the container
     * then shows mode 2 with the new count.
     */
    private void toggleSelected(UIMessage message) {
        if (!selectedMessages.remove(message)) {
            selectedMessages.add(message);
        }
        notifySelection();
    }

    private void notifySelection() {
        if (behaviorListener != null && messageSelectMode) {
            behaviorListener.showSelectModelTitleBar(2, selectedMessages.size());
        }
    }

    /** Back: closes the panels first; true when the page consumed the press. */
    @Override
    public boolean onBackClick() {
        // Back closes the more panel first, then ends reply mode, then cancels a page's selection;
        // only when none applies does the press pass on.
        if (menuPanel != null && menuPanel.getVisibility() == View.VISIBLE) {
            menuPanel.setVisibility(View.GONE);
            return true;
        }
        if (isReplyMode()) {
            clearReply();
            return true;
        }
        if (jsSelectMsg && behaviorListener != null) {
            behaviorListener.onCancelJsSelectMsg(); // back in a page's select mode cancels, as its cancel button
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        // Runs first, while the input still holds its text.
        saveDraft();
        if (inWeaverContext) {
            // this screen's entry only: another screen of the chat may be open
            WeaverContext.removeChatTarget(chatTarget);
            inWeaverContext = false;
        }
        if (WeaverContext.getCurrentChatTarget() == null) {
            // Voice playback stops only when no chat screen is left in WeaverContext.
            VoiceMessagePlayUtil.destroy();
        }
        if (WeaverContext.getCurrentRecordListener() == recordListener) {
            // Cleared only while it is still this page's listener, so a newer page's recorder
            // stays registered.
            WeaverContext.setCurrentRecordListener(null);
        }
        newVoiceView.destroy();
        if (receiverRegistered && getContext() != null) {
            try {
                getContext().unregisterReceiver(refreshReceiver);
                WeaverIMClient.unregisterNoticeHandler(sessionHandler);
                SendMessageCallBackUtil.getInstance().unregister(fullInputSendCallBack);
                EventBus.getDefault().unregister(this);
            } catch (IllegalArgumentException ignored) {
                // already gone
            }
            // Reset so a second run of onDestroyView does not try to unregister again.
            receiverRegistered = false;
        }
        super.onDestroyView();
    }

    // ------------------------------------------------------------------ bubble events

    /** Passes the bubbles' events on to the container. */
    private class MessageListener implements MessageListAdapter.MessageAdapterListener {

        @Override
        public void onWholeMessageViewClick(View view, UIMessage message) {
            // Outside select mode a tap on the whole row does nothing here.
            if (messageSelectMode) {
                toggleSelected(message);
            }
        }

        @Override
        public void showMoreCardMenuPopWindow(View v, View popView, UIMessage uiMessage, List<MessageOperationMenu> menuList) {
            // the emoji reply item (no title) stands for the row of emojis heading the menu
            final List<MessageOperationMenu> items = new ArrayList<>();
            boolean emojiBar = false;
            for (MessageOperationMenu menu : menuList) {
                if (menu.getFunc() == MessageOperationMenu.MESSAGE_OPERATION_FUNC_EMOJI_REPLY) {
                    emojiBar = true;
                } else {
                    items.add(menu);
                }
            }
            String[] names = new String[items.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = items.get(i).getName();
            }
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(requireContext())
                    .setItems(names, (d, which) -> items.get(which).onSelected(uiMessage));
            LinearLayout bar = emojiBar ? new LinearLayout(requireContext()) : null;
            if (bar != null) {
                bar.setOrientation(LinearLayout.VERTICAL);
                builder.setCustomTitle(bar);
            }
            // The dialog is shown before the emoji row is filled, so the row's click can dismiss
            // it.
            final androidx.appcompat.app.AlertDialog dialog = builder.show();
            if (bar != null) {
                EmobileServiceLoader.load(ImService.class).addPopMenuEmojiView(bar, items.size(), false,
                        new PopMenuEmojiViewClickListener() {
                            @Override
                            public void onEmojiClick(String emoji) {
                                dialog.dismiss();
                                onPopEmojiClick(uiMessage, emoji);
                            }

                            @Override
                            public void onExpandClick(boolean expand) {
                            }
                        });
            }
        }

        @Override
        public List<MessageOperationMenu> getContextMenu(View v, UIMessage item, int position) {
            // Without a registered menu adapter, long-press menus are empty.
            return menuAdapter == null ? new ArrayList<>() : menuAdapter.createContextMenu(v, item);
        }

        @Override
        public void onMessageFaq(View v, UIMessage uiMessage) {
        }

        @Override
        public boolean onAvatarLongClick(View user, UIMessage uiMessage) {
            ConversationFragment.this.onAvatarLongClick(user, uiMessage);
            return true;
        }

        @Override
        public void onMessageClick(View view, UIMessage uiMessage) {
            if (messageSelectMode) {
                toggleSelected(uiMessage);
            } else if (behaviorListener != null) {
                behaviorListener.onMessageClick(view, uiMessage);
            }
        }

        @Override
        public void onImageClick(View view, UIMessage message) {
            // In select mode only rows actually in the list toggle.
            if (messageSelectMode && messageList.contains(message)) {
                toggleSelected(message);
                return;
            }
            if (behaviorListener == null) {
                return;
            }
            List<UIMessage> images = new ArrayList<>();
            List<String> urls = new ArrayList<>();
            // Collects every image row with a file id or a local file, in list order; urls holds
            // each row's file id, which may be empty for a local-only image. For example, with
            // images at rows 2, 5 and 9 and a tap on row 5, the container gets three images and
            // index 1; a tapped image not collected gets -1.
            for (UIMessage m : messageList) {
                if (m.messageType == MessageViewType.MSG_IMAGE && (!TextUtils.isEmpty(m.fileId) || !TextUtils.isEmpty(m.file))) {
                    images.add(m);
                    urls.add(m.fileId);
                }
            }
            behaviorListener.onImageClick(view, images, urls, images.indexOf(message), "", chatTarget);
        }

        @Override
        public void onNoticeImageClick(View view, UIMessage message) {
            // Notice images open in the same viewer as chat images.
            onImageClick(view, message);
        }

        @Override
        public void onExpressionClick(View view, UIMessage message) {
            if (behaviorListener != null) {
                behaviorListener.onExpressionClick(null, view, message);
            }
        }

        @Override
        public void onVideoClick(View view, UIMessage message) {
            if (behaviorListener != null) {
                behaviorListener.onVideoClick(view, message);
            }
        }

        @Override
        public void onFilePreviewClick(View view, UIMessage message) {
            if (behaviorListener != null) {
                behaviorListener.onFilePreviewClick(view, message);
            }
        }

        @Override
        public void onFileSaveClick(View view, UIMessage message) {
            if (behaviorListener != null) {
                behaviorListener.onFileSaveClick(view, message);
            }
        }

        @Override
        public void onFileUploadPause(UIMessage message) {
        }

        @Override
        public void onReplyContentClick(View replyContentView, UIMessage message) {
            if (behaviorListener != null && message != null && message.replyMessage != null) {
                // Opens the answered message by its id within this chat.
                behaviorListener.onReplyMessageClick(replyContentView, message.replyMessage.id, chatTarget);
            }
        }

        @Override
        public void onFileUploadAgain(UIMessage message) {
            resendMessage(message);
        }

        @Override
        public void onPopEmojiClick(UIMessage uiMessage, String emojiString) {
            setEmojiReply(uiMessage, emojiString);
        }

        @Override
        public void onMessageAddOne(View v, UIMessage message) {
            // The bubble's +1 always uses opType 1, which resends the text; the summary's +1 uses
            // opType 2.
            setRepeatMessage(message, 1);
        }

        @Override
        public void onAvatarDoubleClick(View user, UIMessage uiMessage) {
            if (behaviorListener != null) {
                // Also tells the container whether the avatar is the logged-in user's.
                behaviorListener.onAvatarDoubleClick(user, uiMessage,
                        uiMessage.sender != null && uiMessage.sender.isLoginUser());
            }
        }

        @Override
        public void onSummaryAddOne(View v, UIMessage uiMessage) {
            setRepeatMessage(uiMessage, 2);
        }

        @Override
        public void onDingClick(View v, UIMessage message) {
            if (behaviorListener != null) {
                behaviorListener.onDingClick(v, message);
            }
        }

        @Override
        public void onMessageResend(View view, UIMessage uiMessage) {
            resendMessage(uiMessage);
        }

        @Override
        public void onRevokeChatHistory(View view, UIMessage message, boolean historyMsgDelete) {
            deleteMsg(message, historyMsgDelete);
        }

        @Override
        public void onRevokeMsgReEdit(View view, UIMessage message) {
            // The revoked text goes back into the input with the cursor at the end.
            if (message != null && message.content != null) {
                messageInput.setText(message.content);
                messageInput.setSelection(messageInput.getText().length());
            }
        }

        @Override
        public void onTxtImgItemClick(View view, UITxtImgMessage message) {
            if (behaviorListener != null) {
                behaviorListener.onTxtImgItemClick(view, message);
            }
        }

        @Override
        public void doBeforeMsgBottomClick(View tvSendingStatus, UIMessage message, MessageOperationMenu menu) {
            if (behaviorListener != null) {
                behaviorListener.doBeforeMsgBottomClick(tvSendingStatus, message, menu);
            }
        }

        @Override
        public MyMarkDown getMyMarkDown() {
            return null;
        }

        @Override
        public void onAvatarClick(View user, UIMessage uiMessage) {
            if (behaviorListener != null) {
                behaviorListener.onAvatarClick(user, uiMessage);
            }
        }

        @Override
        public int getRoleType() {
            GroupInfo info = getGroupInfo();
            // Without group info the role is 0.
            return info == null ? 0 : info.roleType;
        }

        @Override
        public void onReadStatusClick(View view, UIMessage uiMessage) {
            // Read states exist only for group chats. The page receives the group type and id, the
            // message id, and 1 or 0 for whether the logged-in user sent the message.
            if (chatTarget == null || chatTarget.isSingleChat() || uiMessage == null || getContext() == null) {
                return;
            }
            Uri uri = new Uri.Builder().scheme("weaverim").authority(getContext().getPackageName())
                    .appendPath("msgreadstatus")
                    .appendQueryParameter("group_type", String.valueOf(chatTarget.getGroupType()))
                    .appendQueryParameter("group_id", String.valueOf(chatTarget.getGroupId()))
                    .appendQueryParameter("msg_id", uiMessage.id)
                    .appendQueryParameter("isloginsender", uiMessage.sender != null && uiMessage.sender.isLoginUser() ? "1" : "0")
                    .build();
            startActivity(new Intent(getContext(), ContainerActivity.class)
                    .putExtra(ContainerActivity.EXTRA_TYPE, ContainerActivity.TYPE_MSG_READ_STATUS).setData(uri));
        }

        @Override
        public void onIdentityClick(List<IdentityItem> identityItemList) {
        }

        @Override
        public boolean isSupportToCooperateDoc(UIMessage uiMessage) {
            return behaviorListener != null && behaviorListener.isSupportToCooperateDoc(uiMessage);
        }

        @Override
        public void toCooperateDoc(UIMessage uiMessage, boolean isnew) {
            if (behaviorListener != null) {
                behaviorListener.toCooperateDoc(uiMessage, isnew);
            }
        }

        @Override
        public void onUnSupportMsgClick(View view, UIMessage uiMessage) {
            if (behaviorListener != null) {
                behaviorListener.onUnSupportMsgClick(uiMessage);
            }
        }

        @Override
        public void onRuleGrayMessageClick(View view, UIMessage uiMessage) {
        }

        @Override
        public void onTopicIconClick(View view, UIMessage uiMessage) {
            if (behaviorListener != null) {
                behaviorListener.onTopicIconClick(view, uiMessage);
            }
        }

        @Override
        public void onRenderRevoke(TextView tvReEdit) {
        }

        @Override
        public void handleLsEvent(Ls lsEvent, UIMessage uiMessage, ChatTarget chatTarget) {
        }
    }
}
