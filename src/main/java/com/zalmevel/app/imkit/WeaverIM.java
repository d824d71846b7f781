package com.zalmevel.app.imkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalmevel.app.imkit.constants.IntentActions;
import com.zalmevel.app.imlib.callback.result.UserConfigKey;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.model.ReadStatus;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entry of the IM kit for the rest of the app: opening a chat (an ACTION_VIEW intent on the chat
 * Uri, handled by the conversation activity of this package), the app-internal IM broadcasts, and
 * state shared by the chat screens.
 *
 * Chat Uri: scheme://package/conversation/&lt;ConversationType value&gt; with the query "group" and
 * "type" for group chats, "cid" and "uid" for single chats, and optional "title", "fromWhere",
 * "isSelectMessage" ("1"), "IS_ONLY_SELECT_CHAT_HISTORY" ("true") and "jumpId".
 */
public class WeaverIM {

    public static final String URI_SCHEME = "weaverim";
    public static final String URI_PATH_CONVERSATION = "conversation";

    private final Map<String, List<ReadStatus>> replyReadStatus = new ConcurrentHashMap<>();
    private volatile List<UserConfigKey> userConfigKeyList;
    private volatile JSONArray chatNameConfigArray;

    private WeaverIM() {
    }

    public static WeaverIM getInstance() {
        return SingletonHolder.sInstance;
    }

    private static class SingletonHolder {
        private static final WeaverIM sInstance = new WeaverIM();
    }

    // ---------------------------------------------------------------- opening chats

    public static void startConversation(Context context, ChatTarget chatTarget) {
        Intent intent = startConversationIntent(context, chatTarget);
        if (intent == null) {
            return;
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static Intent startConversationIntent(Context context, ChatTarget chatTarget) {
        return startConversationIntent(context, chatTarget, null, null, null, null, false, null);
    }

    /**
     * The intent that opens the chat; its data is the chat Uri.
     *
     * @param title                    title shown until the chat's name is loaded
     * @param extras                   extras for the chat (EXTRA_IM_CID, EXTRA_IM_UID, EXTRA_LOGIN_ACCOUNT, EXTRA_TENANT_NAME)
     * @param fromWhere                where the chat was opened from
     * @param onlySelectChatHistory    true: the chat only lets the user pick chat history
     * @param isSelectMessage          the chat is opened to select messages for a web page
     * @param jumpId                   id of the message to scroll to
     */
    public static Intent startConversationIntent(Context context, ChatTarget chatTarget, String title, Bundle extras,
                                                 String fromWhere, Boolean onlySelectChatHistory,
                                                 boolean isSelectMessage, String jumpId) {
        if (context == null || chatTarget == null || chatTarget.getConversationType() == null) {
            return null;
        }
        Uri.Builder builder = conversationUriBuilder(context, chatTarget.getConversationType());
        if (chatTarget.getConversationType() == ConversationType.GROUP) {
            builder.appendQueryParameter("group", String.valueOf(chatTarget.getGroupId()));
            builder.appendQueryParameter("type", String.valueOf(chatTarget.getGroupType()));
        } else if (chatTarget.getConversationType() == ConversationType.SYSTEM) {
            builder.appendQueryParameter("sid", String.valueOf(chatTarget.getSysGroupId()));
        } else {
            builder.appendQueryParameter("cid", chatTarget.getCid());
            builder.appendQueryParameter("uid", chatTarget.getUid());
        }
        if (!TextUtils.isEmpty(title)) {
            builder.appendQueryParameter("title", title);
        }
        if (!TextUtils.isEmpty(fromWhere)) {
            builder.appendQueryParameter("fromWhere", fromWhere);
        }
        if (Boolean.TRUE.equals(onlySelectChatHistory)) {
            builder.appendQueryParameter("IS_ONLY_SELECT_CHAT_HISTORY", "true");
        }
        if (isSelectMessage) {
            builder.appendQueryParameter("isSelectMessage", "1");
        }
        if (!TextUtils.isEmpty(jumpId)) {
            builder.appendQueryParameter("jumpId", jumpId);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
        intent.setPackage(context.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    /** The intent of the folder of the other teams' chats. */
    public static Intent startOtherTeamMsgFragmentIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                conversationUriBuilder(context, ConversationType.OTHER_TEAM_FOLDER).build());
        intent.setPackage(context.getPackageName());
        return intent;
    }

    private static Uri.Builder conversationUriBuilder(Context context, ConversationType type) {
        return new Uri.Builder().scheme(URI_SCHEME).authority(context.getPackageName())
                .appendPath(URI_PATH_CONVERSATION).appendPath(String.valueOf(type.getValue()));
    }

    // ---------------------------------------------------------------- app-internal broadcasts

    /** Sends the broadcast to this app only. */
    public static void sendPermissionBroadcast(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** Registers a receiver of this app's own IM broadcasts. */
    public static void registerPermissionBroadcast(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (context == null || receiver == null || filter == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void broadcastRefreshConversationList(Context context) {
        sendPermissionBroadcast(context, new Intent(IntentActions.ACTION_REFRESH_CONVERSATION_LIST));
    }

    /** Refresh of the conversation list after the given chats changed. */
    public static void broadcastRefreshConversationList(Context context, ArrayList<ChatTarget> chatTargets) {
        Intent intent = new Intent(IntentActions.ACTION_REFRESH_CONVERSATION_LIST);
        if (chatTargets != null) {
            intent.putParcelableArrayListExtra(IntentActions.EXTRA_CHAT_TARGET_LIST, chatTargets);
        }
        sendPermissionBroadcast(context, intent);
    }

    /** Open chats among the given ones reload their messages. */
    public static void broadcastRefreshMessageList(Context context, ArrayList<ChatTarget> chatTargets) {
        Intent intent = new Intent(IntentActions.ACTION_REFRESH_MESSAGE_LIST);
        intent.putParcelableArrayListExtra(IntentActions.EXTRA_CHAT_TARGET_LIST, chatTargets);
        sendPermissionBroadcast(context, intent);
    }

    /** A message was sent to the chat outside the chat screen (e.g. a call record). */
    public static void broadcastMessageSend(Context context, ChatTarget chatTarget, UIMessage message) {
        Intent intent = new Intent(IntentActions.ACTION_SEND_MESSAGE);
        intent.putExtra(IntentActions.EXTRA_CHAT_TARGET, chatTarget);
        intent.putExtra(IntentActions.EXTRA_UI_MESSAGE, message);
        sendPermissionBroadcast(context, intent);
    }

    /** The group's marks (tags, remark) changed: open screens of the group reload its info. */
    public static void refreshGroupMark(long groupId) {
        Context context = com.blankj.utilcode.util.Utils.getApp();
        Intent intent = new Intent(IntentActions.ACTION_REFRESH_GROUP_INFO);
        intent.putExtra(IntentActions.EXTRA_GROUP_ID, groupId);
        intent.putExtra(IntentActions.EXTRA_CHAT_TARGET, ChatTarget.getGroupMsgTarget(groupId));
        sendPermissionBroadcast(context, intent);
    }

    // ---------------------------------------------------------------- shared state

    /** Read states of the members for a group message, kept for the quote bubbles that show them. */
    public void putReplyMessageReadStatus(String msgId, List<ReadStatus> readStatuses) {
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        if (readStatuses == null) {
            replyReadStatus.remove(msgId);
        } else {
            replyReadStatus.put(msgId, new ArrayList<>(readStatuses));
        }
    }

    public List<ReadStatus> getReplyMessageReadStatus(String msgId) {
        return msgId == null ? null : replyReadStatus.get(msgId);
    }

    /** Avatar display configuration of the tenant (null until loaded). */
    public List<UserConfigKey> getUserConfigKeyList() {
        return userConfigKeyList;
    }

    public void setUserConfigKeyList(List<UserConfigKey> list) {
        this.userConfigKeyList = list;
    }

    /** How chat names show company names (null until loaded). */
    public JSONArray getChatNameConfigArray() {
        return chatNameConfigArray;
    }

    public void setChatNameConfigArray(JSONArray array) {
        this.chatNameConfigArray = array;
    }

    // ---------------------------------------------------------------- avatars

    private static final AvatarGenerator AVATAR_GENERATOR = new AvatarGenerator();

    public static AvatarGenerator getPersonalAvatarGenerator() {
        return AVATAR_GENERATOR;
    }

    /** Draws the text avatar of a person without a picture: the last two characters of the name on the avatar colour. */
    public static class AvatarGenerator {
        private static final int SIZE = 144;

        public Bitmap generate(String name, int bgColor, int txtColor) {
            Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(bgColor);
            canvas.drawCircle(SIZE / 2f, SIZE / 2f, SIZE / 2f, paint);
            if (!TextUtils.isEmpty(name)) {
                String text = name.trim();
                if (text.length() > 2) {
                    text = text.substring(text.length() - 2);
                }
                paint.setColor(txtColor);
                paint.setTextSize(SIZE / 3f);
                paint.setTextAlign(Paint.Align.CENTER);
                Rect bounds = new Rect();
                paint.getTextBounds(text, 0, text.length(), bounds);
                canvas.drawText(text, SIZE / 2f, SIZE / 2f + bounds.height() / 2f, paint);
            }
            return bitmap;
        }
    }
}
