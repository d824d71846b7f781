/*
 * Groups business-level message work behind a lazily created singleton. Callback-based IM calls
 * are wrapped into RxJava sources. getForwardMyGroupLists fetches all group sessions and cuts one
 * page out locally with pageAfter. forwardMessage and sendMessages send one message at a time,
 * blocking the subscribing thread on a latch for each send until it succeeds, fails or times out,
 * and emit one result list per call. The rest builds inputs for other parts: the chat menu
 * entries, a watch request, the recent-sticker cache and the topic-group ext and link parameters.
 */
package com.zalmevel.app.businesskit.module.message.manager;

import android.text.TextUtils;

import com.zalmevel.app.businesskit.module.message.model.ConversationItemWithSelected;
import com.zalmevel.app.businesskit.module.message.model.UploadFileInfo;
import com.zalmevel.app.businesslib.module.message.client.MessageClient;
import com.zalmevel.app.businesslib.module.message.client.result.UploadResult;
import com.zalmevel.app.imlib.callback.PageResultCallback;
import com.zalmevel.app.imlib.domain.ConversationItem;
import com.zalmevel.app.imlib.domain.mapper.ConversationItemMapper;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.IMSession;
import com.zalmevel.app.imlib.sdk.request.SessionClient;
import com.zalmevel.app.network.callback.ProgressResult;
import com.zalmevel.app.util.file.download.FileDownLoadConfig;

import com.google.gson.JsonObject;
import com.zalmevel.app.businesskit.module.message.menu.ChatOperationMenuNavigator;
import com.zalmevel.app.businesskit.module.message.model.ForwardMessageResult;
import com.zalmevel.app.businesslib.module.message.client.result.AddWatchResult;
import com.zalmevel.app.businesslib.module.message.client.result.ChatOperationMenu;
import com.zalmevel.app.businesslib.module.message.client.result.ChatOperationMenuResult;
import com.zalmevel.app.businesslib.result.BaseResult2;
import com.zalmevel.app.imkit.keyboard.data.MoreMenuItem;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.CallbackWrapper;
import com.zalmevel.app.imlib.callback.SendMessageCallback;
import com.zalmevel.app.imlib.constant.ForwardExtraData;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.imlib.domain.RelTopicGroupModel;
import com.zalmevel.app.imlib.domain.UIChatRecord;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.model.Message;
import com.zalmevel.app.imlib.model.MsgTxt;
import com.zalmevel.app.imlib.sdk.param.MsgRelGroupParam;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.imlib.utils.MessageCreator;
import com.zalmevel.app.imlib.utils.SharedPreferencesUtil;
import com.zalmevel.app.network.EmOkHttp;
import com.zalmevel.app.util.AppCommonParams.NewAPIConst;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.GsonUtil;
import com.zalmevel.app.util.language.LanguageUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Message work of the business module that is more than one IM call: uploads for messages and
 * pages of the user's group chats for the pickers.
 */
public class MessageManager {

    /** Size of one page of {@link #getForwardMyGroupLists(long)}. */
    public static final int FORWARD_GROUP_PAGE_SIZE = 20;
    /** Session view of the group chats (group and topic sessions). */
    private static final int SESSION_VIEW_GROUP = 2;

    /**
     * Each single send waits at most this many seconds, so a target forwarded N messages one by
     * one can block for up to N × 30 seconds.
     */
    private static final long SEND_TIMEOUT_S = 30;
    /**
     * Cache key for a comma-joined list of sticker file ids.
     */
    private static final String KEY_RECENT_EXPRESSIONS = "KEY_RECENT_SENT_EXPRESSIONS";
    /**
     * The recent-sticker list is cut to this many ids, dropping the oldest.
     */
    private static final int RECENT_EXPRESSION_MAX = 20;

    /**
     * Private, so the only instance is the one in SingletonHolder.
     */
    private MessageManager() {
    }

    /**
     * The holder class is initialised on first use, and the JVM's class initialisation makes the
     * single creation thread-safe.
     */
    public static MessageManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Uploads a file; progress steps come first, then one complete result with the file id (or
     * the server's message when it refused the file).
     */
    public Flowable<ProgressResult<UploadFileInfo>> upload(FileDownLoadConfig.DownLoadPermissionType permissionType,
            String module, File file, List<String> shareUsers, List<Long> shareGroups) {
        return MessageClient.getInstance()
                .upload(permissionType, module, file, shareUsers, shareGroups, null, true, null, "0")
                .map(progress -> {
                    // Progress events keep only their counters and carry no file info.
                    if (!progress.isComplete()) {
                        return new ProgressResult<UploadFileInfo>(progress.getProgress(), progress.getTotal());
                    }
                    // The complete event becomes a single result holding the file info.
                    return new ProgressResult<>(toUploadFileInfo(progress.getData(), file));
                });
    }

    /**
     * Success needs a result that reports success and has a non-empty file-object id; only then is
     * the file id set, with an empty msg. Otherwise the file id stays unset and msg holds the
     * server's message, or "Upload failed: " plus the file name when that is empty.
     */
    private static UploadFileInfo toUploadFileInfo(UploadResult result, File file) {
        UploadFileInfo info = new UploadFileInfo();
        if (result != null && result.isSuccess() && result.getData() != null && result.getData().getFileObj() != null
                && !TextUtils.isEmpty(result.getData().getFileObj().getId())) {
            info.setFileId(result.getData().getFileObj().getId());
            info.setMsg("");
        } else {
            String msg = result == null ? null : result.getMsg();
            info.setMsg(TextUtils.isEmpty(msg) ? "Upload failed: " + file.getName() : msg);
        }
        return info;
    }

    /**
     * One page of the user's group chats, in the order of the conversation list: the
     * {@link #FORWARD_GROUP_PAGE_SIZE} groups after the one with the group id minBubbleId (0: the
     * first page). A shorter page is the last one.
     */
    public Single<List<ConversationItem>> getForwardMyGroupLists(final long minBubbleId) {
        // The whole group session list is fetched on every call, and only the requested page is
        // returned, so each page costs one full list request.
        return Single.create(emitter -> {
            boolean sent = SessionClient.getInstance().GetHomeViewSessionList(0, SESSION_VIEW_GROUP, 0,
                    new PageResultCallback<IMSession>() {
                        @Override
                        public void onSuccess(List<IMSession> data, boolean hasNext) {
                            List<ConversationItem> all = new ConversationItemMapper()
                                    .transformImSessionList(data == null ? new ArrayList<>() : data, true, false);
                            emitter.onSuccess(pageAfter(all, minBubbleId));
                        }

                        @Override
                        public void onError(ErrorMsg errorMsg) {
                            // tryOnError does nothing if the Single has already finished, so a
                            // late error after success is dropped instead of raised.
                            emitter.tryOnError(errorMsg.toThrowable());
                        }
                    });
            // A request the engine did not take becomes an error. If a callback already ended the
            // Single, this error is dropped.
            if (!sent) {
                emitter.tryOnError(new IllegalStateException("IM engine did not take the request"));
            }
        });
    }

    /**
     * Only items with a non-zero group id count. An id of 0 starts at the beginning. An id not
     * found in the list starts past the end, which gives an empty page and ends the walk. With 45
     * groups and the 20th as the last id, from is 20 and to is 40.
     */
    private static List<ConversationItem> pageAfter(List<ConversationItem> all, long lastGroupId) {
        List<ConversationItem> groups = new ArrayList<>();
        for (ConversationItem item : all) {
            if (item != null && item.chatTarget != null && item.chatTarget.getGroupId() != 0) {
                groups.add(item);
            }
        }
        int from = 0;
        if (lastGroupId != 0) {
            from = groups.size();
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).chatTarget.getGroupId() == lastGroupId) {
                    from = i + 1;
                    break;
                }
            }
        }
        int to = Math.min(groups.size(), from + FORWARD_GROUP_PAGE_SIZE);
        // The page is copied out of the sub-list view, so it stays valid after groups is gone.
        return new ArrayList<>(groups.subList(from, to));
    }

    /** Wraps a conversation for a picker row. */
    public ConversationItemWithSelected wrapperConversationItemWithSelected(ConversationItem item, boolean selected) {
        ConversationItemWithSelected wrapper = new ConversationItemWithSelected();
        wrapper.setConversationItem(item);
        wrapper.setSelected(selected);
        return wrapper;
    }

    // ------------------------------------------------------------------ chat "more" menu

    /**
     * The chat's "more" panel entries for the (already filtered) menu configuration, in show
     * order; a tap on an entry goes to the navigator.
     */
    public Single<List<MoreMenuItem>> getChatOperationMenuList(final ChatOperationMenuResult result,
                                                             final ChatOperationMenuNavigator navigator) {
        // Built lazily, on the thread that subscribes.
        return Single.fromCallable(() -> {
            List<MoreMenuItem> items = new ArrayList<>();
            if (result == null || result.getData() == null) {
                return items;
            }
            // The configuration list is copied before sorting, so the caller's list keeps its
            // order. The sort uses ChatOperationMenu's own ordering, which therefore sets the show
            // order.
            List<ChatOperationMenu> menus = new ArrayList<>(result.getData());
            Collections.sort(menus);
            for (ChatOperationMenu menu : menus) {
                if (menu == null) {
                    continue;
                }
                // Every entry shares the same navigator as its click listener.
                MoreMenuItem item = new MoreMenuItem(null, menu.getName(), menu);
                item.clickListener = navigator;
                items.add(item);
            }
            return items;
        });
    }

    // ------------------------------------------------------------------ forwarding

    /**
     * Forwards messages to each target: type 0 combined into one chat-record message, any other
     * type one by one (each message sent again). One result per target.
     */
    public Observable<List<ForwardMessageResult>> forwardMessage(final int forwardType, final List<ChatTarget> targets,
                                                                 final ChatTarget source, final List<UIMessage> messages,
                                                                 final ForwardExtraData extraData) {
        // The work runs on the subscribing thread and blocks it; the result list is emitted once,
        // then the source completes.
        return Observable.create(emitter -> {
            List<ForwardMessageResult> results = new ArrayList<>();
            // With no targets or no messages, an empty list is emitted, so the caller's result
            // loop sees nothing fail.
            if (targets == null || messages == null || messages.isEmpty()) {
                emitter.onNext(results);
                emitter.onComplete();
                return;
            }
            for (ChatTarget target : targets) {
                // A null target is skipped and gets no result, so the list can be shorter than
                // targets.
                if (target == null) {
                    continue;
                }
                String error = null;
                if (forwardType != 0) {
                    // The first failure stops this target. Messages before it are already sent,
                    // and the result carries that message's error text.
                    for (UIMessage message : messages) {
                        error = forwardOne(target, message);
                        if (error != null) {
                            break;
                        }
                    }
                } else {
                    error = sendAndWait(target, buildChatRecord(source, messages, extraData));
                }
                // Success has an empty message; a failure carries the error, "timeout" or
                // "interrupted".
                results.add(new ForwardMessageResult(target, error == null, error == null ? "" : error));
            }
            emitter.onNext(results);
            emitter.onComplete();
        });
    }

    /** Sends the composed messages (a share from another app) to each target. One result per target. */
    public Observable<List<ForwardMessageResult>> sendMessages(final List<ChatTarget> targets, final List<MsgObject> objects) {
        return Observable.create(emitter -> {
            List<ForwardMessageResult> results = new ArrayList<>();
            // Each target gets the objects in order; the first failure stops that target, and the
            // next target is still tried.
            for (ChatTarget target : targets) {
                String error = null;
                for (MsgObject object : objects) {
                    error = sendAndWait(target, object);
                    if (error != null) {
                        break;
                    }
                }
                results.add(new ForwardMessageResult(target, error == null, error == null ? "" : error));
            }
            emitter.onNext(results);
            emitter.onComplete();
        });
    }

    /** Sends a copy of the message (its kind and body, a new client id) to the target. */
    private static String forwardOne(ChatTarget target, UIMessage message) {
        // Returned as the error text, which marks this target as failed.
        if (message == null || message.message == null) {
            return "message missing";
        }
        // A JSON round trip makes a separate Message, so the changes below leave the original chat
        // message untouched.
        Message copy = GsonUtil.getObject(GsonUtil.toJson(message.message), Message.class);
        // The copy gets its own client message id instead of the original's.
        copy.setCli_msgid(MessageCreator.newCliMsgId());
        // the forwarder sends it, as with a message composed here
        copy.setFrom_cid(SharedPreferencesUtil.getLoginCid());
        copy.setFrom_uid(SharedPreferencesUtil.getLoginUid());
        if (copy.getMsgO() != null) {
            copy.getMsgO().setScid(SharedPreferencesUtil.getLoginCid());
            copy.getMsgO().setSuid(SharedPreferencesUtil.getLoginUid());
            copy.getMsgO().setSname(SharedPreferencesUtil.getLoginName());
        }
        // The latch is released only by a final status, either success or failure, or by onError.
        // Other status updates are ignored. The array carries the error text out of the anonymous
        // callback.
        final CountDownLatch latch = new CountDownLatch(1);
        final String[] error = new String[1];
        WeaverIMClient.getInstance().sendMessage(target, copy, null,
                new CallbackWrapper<SendMessageCallback>(new SendMessageCallback() {
                    @Override
                    public void onMessageAction(UIMessage sent) {
                        if (sent.status.isSuccess()) {
                            latch.countDown();
                        } else if (sent.status.isFailed()) {
                            error[0] = "send failed";
                            latch.countDown();
                        }
                    }

                    @Override
                    public void onError(ErrorMsg errorMsg) {
                        error[0] = errorMsg == null ? "send failed" : errorMsg.getErrorMsg();
                        latch.countDown();
                    }
                }));
        // await returns null if the send succeeded.
        return await(latch, error);
    }

    private static String sendAndWait(ChatTarget target, MsgObject object) {
        final CountDownLatch latch = new CountDownLatch(1);
        final String[] error = new String[1];
        WeaverIMClient.getInstance().sendMessage(target, object, new SendMessageCallback() {
            @Override
            public void onMessageAction(UIMessage sent) {
                // As in forwardOne, only a success or failure status releases the latch.
                if (sent.status.isSuccess()) {
                    latch.countDown();
                } else if (sent.status.isFailed()) {
                    error[0] = "send failed";
                    latch.countDown();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                error[0] = errorMsg == null ? "send failed" : errorMsg.getErrorMsg();
                latch.countDown();
            }
        });
        return await(latch, error);
    }

    /**
     * A timeout gives "timeout". An interrupt gives "interrupted" and restores the thread's
     * interrupt flag, so the caller can still see it. Otherwise it returns whatever error the
     * callback stored. The latch makes that write visible here.
     */
    private static String await(CountDownLatch latch, String[] error) {
        try {
            if (!latch.await(SEND_TIMEOUT_S, TimeUnit.SECONDS)) {
                return "timeout";
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return "interrupted";
        }
        return error[0];
    }

    /** The chat-record message of a combined forward: title, source chat and one row per message. */
    private static MsgObject buildChatRecord(ChatTarget source, List<UIMessage> messages, ForwardExtraData extraData) {
        // Each message becomes one record row with its sender, anonymity, type and summary text.
        List<UIChatRecord> records = new ArrayList<>();
        StringBuilder summary = new StringBuilder();
        for (UIMessage message : messages) {
            UIChatRecord record = new UIChatRecord();
            record.sender = message.sender;
            record.anonymous = message.anonymous;
            record.messageType = message.messageType;
            record.content = IMUtils.getMessageSummary(message);
            records.add(record);
            // The length is checked before each append, so the summary can pass 200 by one line:
            // at 190 characters a 30-character line is still added. The trim removes the trailing
            // newline.
            if (summary.length() < 200) {
                summary.append(message.sender == null ? "" : message.sender.getName()).append(": ")
                        .append(record.content).append('\n');
            }
        }
        String name = source == null || TextUtils.isEmpty(source.getName()) ? "" : source.getName();
        // The title is "Chat history" plus " - " and the source name when there is one.
        MsgTxt title = new MsgTxt(LanguageUtil.getTextFromId("", "Chat history") + (name.isEmpty() ? "" : " - " + name));
        // The source chat is attached only when the forwarder chose to show it.
        return MsgObject.getChatRecordObject(title, extraData != null && extraData.isShowForwardSource ? source : null,
                records, summary.toString().trim());
    }

    // ------------------------------------------------------------------ watch, stickers, topics

    /** Puts the messages on the user's watch list; weakControlConfirm 1 confirms a sensitive-word warning. */
    public Single<AddWatchResult> addMsgWatch(final ChatTarget chatTarget, final List<UIMessage> messages,
                                              final int weakControlConfirm) {
        // The JSON is built and the HTTP call runs, blocking, on the subscribing thread.
        return Single.fromCallable(() -> {
            JSONObject param = new JSONObject();
            JSONArray ids = new JSONArray();
            if (messages != null) {
                for (UIMessage message : messages) {
                    // Null messages and messages without an id are left out, so the id array may
                    // be empty.
                    if (message != null && !TextUtils.isEmpty(message.id)) {
                        ids.put(message.id);
                    }
                }
            }
            param.put("msgIds", ids);
            if (chatTarget != null) {
                // A missing conversation type is sent as 0.
                param.put("sessionType", chatTarget.getConversationType() == null ? 0
                        : chatTarget.getConversationType().getValue());
                if (chatTarget.isSingleChat()) {
                    param.put("cid", chatTarget.getCid());
                    param.put("uid", chatTarget.getUid());
                } else {
                    // For a group chat the group id is sent as a string, while the private-chat
                    // branch sends cid and uid.
                    param.put("groupId", String.valueOf(chatTarget.getGroupId()));
                }
            }
            param.put("weakControlConfirm", weakControlConfirm);
            return EmOkHttp.postJson().url(NewAPIConst.getLinkUrl(NewAPIConst.msgWatchUrl))
                    .content(param.toString()).build().executeReturnBean(AddWatchResult.class);
        });
    }

    /**
     * Records a sent sticker in the user's recently sent list (newest first, at most
     * {@link #RECENT_EXPRESSION_MAX}).
     */
    public Single<BaseResult2> sendExpressionMessage(final MsgObject msgObject, final ChatTarget chatTarget) {
        return Single.fromCallable(() -> {
            // Without a file id, nothing is recorded, and a failed result is returned.
            if (msgObject == null || TextUtils.isEmpty(msgObject.getFileId())) {
                return BaseResult2.failed();
            }
            List<String> recent = new ArrayList<>();
            String saved = AppCacheUtils.get(KEY_RECENT_EXPRESSIONS, "");
            // Splitting an empty saved value gives one empty piece, which is skipped. The current
            // id is removed before being put first. For example, saved "a,b,c" and new id "b"
            // becomes "b,a,c".
            for (String id : saved.split(",")) {
                if (!id.isEmpty() && !id.equals(msgObject.getFileId())) {
                    recent.add(id);
                }
            }
            recent.add(0, msgObject.getFileId());
            while (recent.size() > RECENT_EXPRESSION_MAX) {
                recent.remove(recent.size() - 1);
            }
            AppCacheUtils.putString(KEY_RECENT_EXPRESSIONS, TextUtils.join(",", recent));
            // A success result is built by parsing a JSON object that holds only the success code.
            return GsonUtil.getObject("{\"code\":" + BaseResult2.CODE_SUCCESS + "}", BaseResult2.class);
        });
    }

    /** The ext of a topic group made from a message: where the message comes from. */
    public static String buildCreateGroupExt(UIMessage message, ChatTarget chatTarget) {
        JsonObject ext = new JsonObject();
        if (message != null) {
            ext.addProperty("source_msgid", message.id);
            ext.addProperty("source_msg_time", message.time);
        }
        if (chatTarget != null) {
            // A private source records cid and uid, and a group source records its id and type.
            if (chatTarget.isSingleChat()) {
                ext.addProperty("source_cid", chatTarget.getCid());
                ext.addProperty("source_uid", chatTarget.getUid());
            } else {
                ext.addProperty("source_group_id", chatTarget.getGroupId());
                ext.addProperty("source_group_type", chatTarget.getGroupType());
            }
        }
        return ext.toString();
    }

    /** The request that links a message to the topic groups made from it. */
    public static MsgRelGroupParam buildTopMsgRelGroupParam(UIMessage message, ChatTarget chatTarget) {
        MsgRelGroupParam param = new MsgRelGroupParam();
        if (message != null) {
            param.msgid = message.id;
            if (message.relTopicGroups != null) {
                for (RelTopicGroupModel group : message.relTopicGroups) {
                    // Only non-empty, digit-only group ids are parsed and linked; others are
                    // skipped.
                    if (group != null && !TextUtils.isEmpty(group.groupId) && TextUtils.isDigitsOnly(group.groupId)) {
                        param.rel_group_ids.add(Long.parseLong(group.groupId));
                    }
                }
            }
        }
        if (chatTarget != null) {
            if (chatTarget.isSingleChat()) {
                param.cid = chatTarget.getCid();
                param.uid = chatTarget.getUid();
            } else {
                param.group_id = chatTarget.getGroupId();
                param.group_type = chatTarget.getGroupType();
            }
        }
        return param;
    }

    /**
     * Holds the single instance, created when getInstance first touches this class.
     */
    private static class SingletonHolder {
        private static final MessageManager INSTANCE = new MessageManager();
    }
}
