package com.zalmevel.app.businesskit.util;

import android.app.Activity;
import android.os.Parcel;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.zalmevel.app.businesskit.module.message.ui.MessageClickHandler;
import com.zalmevel.app.businesslib.module.message.client.result.ChatOperationMenu;
import com.zalmevel.app.imkit.model.MessageOperationMenuResult;
import com.zalmevel.app.imlib.WeaverIMClient;
import com.zalmevel.app.imlib.callback.SendMessageCallback;
import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.GroupInfo;
import com.zalmevel.app.imlib.domain.MsgObject;
import com.zalmevel.app.imlib.domain.UIMessage;
import com.zalmevel.app.imlib.model.ErrorMsg;
import com.zalmevel.app.imlib.model.MessageOperationMenu;
import com.zalmevel.app.imlib.utils.IMUtils;
import com.zalmevel.app.businesslib.module.login.client.LoginClient;
import com.zalmevel.app.util.activitymanager.AppActivityManager;
import com.zalmevel.app.util.cache.AppCacheUtils;
import com.zalmevel.app.util.cache.CacheAPI;
import com.zalmevel.app.util.callback.CommonCallback;
import com.zalmevel.app.util.log.AppLog;

import org.apache.commons.collections4.map.MultiValueMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The server-configured message menus (long press and the multi-select bottom bar): which menus
 * a message in a chat may show, their merge with the locally built menus, their order, and the
 * clicks of custom (link / instruction) menus. The configuration is the cached
 * MessageOperationMenuResult.
 */
public class MessageOperationUtils {

    private static final String TAG = "MessageOperationUtils";

    /** Menu context: long press (0), message detail (1), multi-select bottom bar (2). */
    public static final int CONTEXT_LONG_PRESS = 0;
    public static final int CONTEXT_DETAIL = 1;
    public static final int CONTEXT_MULTI = 2;

    /** chatAttr: "1" all chats, "2" single chats only, "3" group chats only. */
    private static final String CHAT_ATTR_SINGLE = "2";
    private static final String CHAT_ATTR_GROUP = "3";

    /** Open mode of a custom menu whose action is an instruction. */
    private static final int OPEN_MODE_INSTRUCT = 8;

    /** Menus of the multi-select bottom bar, rebuilt for the message that started the selection. */
    public static List<MessageOperationMenu> mMultiMenuList = new ArrayList<>();

    /** Click of a custom menu, handed back to the chat. */
    public interface clickCustomOperationMenuBack {
        /** An instruction menu: the chat quotes the message and runs the instruction. */
        void onCustomOpenTypeMenu(UIMessage uiMessage, MessageOperationMenu menu);

        /** An instruction menu whose result (JSON text) the chat shows as a card. */
        void onCustomOpenMenuReturnObj(UIMessage uiMessage, MessageOperationMenu menu, String result);
    }

    private MessageOperationUtils() {
    }

    // ------------------------------------------------------------------ chat scope

    /** Kind of a single chat as the menu configuration names it. */
    public static String getSingleChatValue(ChatTarget target) {
        if (target == null) {
            return "";
        }
        if (target.isEteamsHelper()) {
            return "10000";
        } else if (target.isEteamsFileAssistant()) {
            return "10005";
        } else if (target.isLoginUser()) {
            return "3";
        } else if (target.isRobot()) {
            return "4";
        } else if (target.getCid() != null && !target.getCid().equals(LoginClient.getLoginCid())) {
            return "2";
        }
        return "1";
    }

    /**
     * Whether a menu limited to the single-chat kinds in details shows in this chat; no limit
     * answers emptyShows.
     */
    public static boolean isShowMenuInSingleChat(List<String> details, ChatTarget target, boolean emptyShows) {
        if (details == null || details.isEmpty()) {
            return emptyShows;
        }
        return details.contains(getSingleChatValue(target));
    }

    /** As above, the kinds comma-separated. */
    public static boolean isShowMenuInSingleChat(String details, ChatTarget target, boolean emptyShows) {
        if (TextUtils.isEmpty(details)) {
            return emptyShows;
        }
        List<String> list = new ArrayList<>();
        for (String value : details.split(",")) {
            if (!TextUtils.isEmpty(value.trim())) {
                list.add(value.trim());
            }
        }
        return isShowMenuInSingleChat(list, target, emptyShows);
    }

    public static boolean isRemoveByGroupType(GroupInfo groupInfo, ChatOperationMenu menu) {
        return groupInfo != null && menu != null
                && IMUtils.isRemoveByGroupType(groupInfo.gt_id, menu.getGroupMark(), menu.getGroupMarkClosed());
    }

    public static boolean isRemoveByGroupType(String gtId, String groupMark, String groupMarkClosed) {
        return IMUtils.isRemoveByGroupType(gtId, groupMark, groupMarkClosed);
    }

    /** "Turn into topic" needs the topic feature of the tenant. */
    public static boolean canShowTopic() {
        return ChatInfoUtils.isGroupInfoTopic();
    }

    // ------------------------------------------------------------------ filtering

    /**
     * The menus usable in the context: with the input bar hidden only those marked usable
     * without input; in the detail view those marked for it; in the bottom bar the multi-select
     * ones.
     */
    public static List<MessageOperationMenu> filterMenusInChatWithUnInput(List<MessageOperationMenu> menus,
                                                                         boolean inputHidden, int contextMenu) {
        List<MessageOperationMenu> result = new ArrayList<>();
        if (menus == null) {
            return result;
        }
        for (MessageOperationMenu menu : menus) {
            if (menu == null) {
                continue;
            }
            if (inputHidden && menu.getUnInChat() != 1) {
                continue;
            }
            if (contextMenu == CONTEXT_DETAIL && menu.getUseInDetail() != 1) {
                continue;
            }
            if (contextMenu == CONTEXT_MULTI && menu.getMultiSelect() != 1) {
                continue;
            }
            result.add(menu);
        }
        return result;
    }

    /** Whether the menu may show in this chat (chat kind, group kinds, group type marks). */
    private static boolean isMenuAllowed(MessageOperationMenu menu, ChatTarget target, GroupInfo groupInfo) {
        if (menu == null) {
            return false;
        }
        boolean group = target != null && (target.getConversationType() == ConversationType.GROUP
                || target.getConversationType() == ConversationType.CUSTOMER);
        String chatAttr = menu.getChatAttr();
        if (CHAT_ATTR_SINGLE.equals(chatAttr) && group) {
            return false;
        }
        if (CHAT_ATTR_GROUP.equals(chatAttr) && !group) {
            return false;
        }
        if (group) {
            List<String> groupDetail = menu.getGroupDetail();
            if (groupDetail != null && !groupDetail.isEmpty()
                    && !groupDetail.containsAll(IMUtils.getGroupValue(target, groupInfo))) {
                return false;
            }
            return groupInfo == null || !IMUtils.isRemoveByGroupType(groupInfo.gt_id, menu.getGroupMark(),
                    menu.getGroupMarkClosed());
        }
        return true;
    }

    /** Drops the menus this chat may not show (long-press context). */
    public static void dealWithResultList(List<MessageOperationMenu> menus, UIMessage message,
                                          ChatTarget target, GroupInfo groupInfo) {
        dealWithResultList(menus, message, target, groupInfo, CONTEXT_LONG_PRESS);
    }

    /**
     * Drops the menus this chat may not show. For the multi-select bar (contextMenu 2) the list
     * is first refilled from the configuration's multi-select menus, or the built-in ones.
     */
    public static void dealWithResultList(List<MessageOperationMenu> menus, UIMessage message,
                                          ChatTarget target, GroupInfo groupInfo, int contextMenu) {
        if (menus == null) {
            return;
        }
        if (contextMenu == CONTEXT_MULTI) {
            menus.clear();
            MessageOperationMenuResult res = CacheAPI.getSyn(MessageOperationMenuResult.class);
            if (res != null && res.isSuccess() && res.getMessageOperationMenuList() != null) {
                menus.addAll(filterMenusInChatWithUnInput(res.getMessageOperationMenuList(), false, CONTEXT_MULTI));
            }
            if (menus.isEmpty()) {
                menus.addAll(defaultMultiMenus());
            }
        }
        Iterator<MessageOperationMenu> it = menus.iterator();
        while (it.hasNext()) {
            if (!isMenuAllowed(it.next(), target, groupInfo)) {
                it.remove();
            }
        }
    }

    /** The built-in multi-select actions: forward, watch, to-do, delete. */
    private static List<MessageOperationMenu> defaultMultiMenus() {
        return new ArrayList<>(Arrays.asList(
                new MessageOperationMenu(com.zalmevel.app.util.language.LanguageUtil.getTextFromId("52806", "转发"),
                        com.zalmevel.app.businesskit.R.drawable.et_ic_options_resend, MessageOperationMenu.MESSAGE_OPERATION_FUNC_TRANSMIT, 1),
                new MessageOperationMenu(com.zalmevel.app.util.language.LanguageUtil.getTextFromId("87155", "关注"),
                        com.zalmevel.app.businesskit.R.drawable.et_ic_options_collect, MessageOperationMenu.MESSAGE_OPERATION_FUNC_ATTENTION, 2),
                new MessageOperationMenu(com.zalmevel.app.util.language.LanguageUtil.getTextFromId("98021", "转待办"),
                        com.zalmevel.app.businesskit.R.drawable.et_ic_options_todo, MessageOperationMenu.MESSAGE_OPERATION_FUNC_TODO, 3),
                new MessageOperationMenu(com.zalmevel.app.util.language.LanguageUtil.getTextFromId("56819", "删除"),
                        com.zalmevel.app.businesskit.R.drawable.et_ic_options_delete, MessageOperationMenu.MESSAGE_OPERATION_FUNC_DELETE, 4)));
    }

    /** Without a server configuration: the local menus, sorted; no multi-select inside the bar. */
    public static void filterLocalDefaultMenus(List<MessageOperationMenu> menus, UIMessage message, int contextMenu) {
        if (menus == null) {
            return;
        }
        if (contextMenu == CONTEXT_MULTI) {
            Iterator<MessageOperationMenu> it = menus.iterator();
            while (it.hasNext()) {
                MessageOperationMenu menu = it.next();
                if (menu == null || menu.getFunc() == -9) {
                    it.remove();
                }
            }
        }
        Collections.sort(menus);
    }

    /**
     * Keeps the local menus the configuration lists (a failed message keeps them all), with the
     * configuration's order and translated names.
     */
    public static void matchMessageOperationToNet(List<MessageOperationMenu> localMenus, UIMessage message) {
        MessageOperationMenuResult res = CacheAPI.getSyn(MessageOperationMenuResult.class);
        if (localMenus == null || res == null || !res.isSuccess() || res.getMessageOperationMenuList() == null
                || res.getMessageOperationMenuList().isEmpty()) {
            return;
        }
        MultiValueMap<Integer, MessageOperationMenu> map = byFunc(res.getMessageOperationMenuList());
        if (message == null || message.status == null || message.status.isSuccess()) {
            Iterator<MessageOperationMenu> it = localMenus.iterator();
            while (it.hasNext()) {
                MessageOperationMenu menu = it.next();
                if (menu == null || !map.containsKey(menu.getFunc())) {
                    it.remove();
                }
            }
        }
        updataMenuDetial(localMenus, map);
    }

    private static MultiValueMap<Integer, MessageOperationMenu> byFunc(Collection<MessageOperationMenu> menus) {
        MultiValueMap<Integer, MessageOperationMenu> map = new MultiValueMap<>();
        for (MessageOperationMenu menu : menus) {
            if (menu != null) {
                map.put(menu.getFunc(), menu);
            }
        }
        return map;
    }

    /** The configured menus this message in this chat may show, by func code. */
    public static MultiValueMap iterMenusMutliAndLongList(List<MessageOperationMenu> menus, UIMessage message,
                                                          ChatTarget target, GroupInfo groupInfo, int contextMenu) {
        List<MessageOperationMenu> allowed = new ArrayList<>();
        if (menus != null) {
            for (MessageOperationMenu menu : menus) {
                if (isMenuAllowed(menu, target, groupInfo)
                        && (contextMenu != CONTEXT_MULTI || menu.getMultiSelect() == 1)) {
                    allowed.add(menu);
                }
            }
        }
        return byFunc(allowed);
    }

    /** Copies order, icon and translated name of the configured entry onto each local menu. */
    @SuppressWarnings("unchecked")
    public static void updataMenuDetial(List<MessageOperationMenu> menus, MultiValueMap map) {
        if (menus == null || map == null) {
            return;
        }
        for (MessageOperationMenu menu : menus) {
            if (menu == null) {
                continue;
            }
            Collection<MessageOperationMenu> remote = map.getCollection(menu.getFunc());
            if (remote == null || remote.isEmpty()) {
                continue;
            }
            MessageOperationMenu server = remote.iterator().next();
            menu.setShowOrder(server.getShowOrder());
            if (!TextUtils.isEmpty(server.getIcon())) {
                menu.setIcon(server.getIcon());
            }
            String i18n = server.getNameI18n();
            if (!TextUtils.isEmpty(i18n) && !"0".equals(i18n) && !"-1".equals(i18n)) {
                menu.setNameI18n(i18n);
            }
            menu.setId(server.getId());
            menu.setMenuCode(server.getMenuCode());
        }
        Collections.sort(menus);
    }

    /**
     * Puts the local menu objects (which carry the actions) in place of the configured entries
     * of the same func, and turns the configured custom menus (link or instruction) into
     * clickable ones; configured entries this message has no action for are dropped.
     */
    public static void handleCustomOperationMenu(List<MessageOperationMenu> localMenus,
                                                 List<MessageOperationMenu> menus, final UIMessage message,
                                                 final ChatTarget target, final GroupInfo groupInfo,
                                                 final clickCustomOperationMenuBack back) {
        if (menus == null) {
            return;
        }
        MultiValueMap<Integer, MessageOperationMenu> local = byFunc(localMenus == null
                ? Collections.<MessageOperationMenu>emptyList() : localMenus);
        for (int i = menus.size() - 1; i >= 0; i--) {
            final MessageOperationMenu menu = menus.get(i);
            Collection<MessageOperationMenu> own = menu == null ? null : local.getCollection(menu.getFunc());
            if (own != null && !own.isEmpty()) {
                menus.set(i, own.iterator().next());
            } else if (menu != null && (!TextUtils.isEmpty(menu.getInstructId()) || !TextUtils.isEmpty(menu.getLinkUrl()))) {
                menus.set(i, clickable(menu, new Runnable() {
                    @Override
                    public void run() {
                        onCustomOperationMenuClickMethod(menu, message, groupInfo, target, back);
                    }
                }));
            } else {
                menus.remove(i);
            }
        }
    }

    /** A copy of the configured menu whose selection runs the action. */
    private static MessageOperationMenu clickable(MessageOperationMenu source, final Runnable action) {
        MessageOperationMenu copy = new MessageOperationMenu() {
            @Override
            public void onSelected(UIMessage message) {
                action.run();
            }
        };
        Parcel parcel = Parcel.obtain();
        try {
            source.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            copy.readFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
        return copy;
    }

    /** The emoji quick reply ("received", -31) leads the menu and flags the emoji bar. */
    public static void handleEmojiReplyOperation(List<MessageOperationMenu> menus) {
        if (menus == null) {
            return;
        }
        for (int i = 0; i < menus.size(); i++) {
            MessageOperationMenu menu = menus.get(i);
            if (menu != null && menu.getFunc() == -31) {
                menus.remove(i);
                menus.add(0, menu);
                AppCacheUtils.putBoolean("KEY_IS_SHOW_EMOJI_REPLY", true);
                return;
            }
        }
    }

    /** Drops menus hidden for the group type gtId and sorts by show order. */
    public static void sortMessageOperationMenu(List<MessageOperationMenu> menus, String gtId) {
        if (menus == null) {
            return;
        }
        Iterator<MessageOperationMenu> it = menus.iterator();
        while (it.hasNext()) {
            MessageOperationMenu menu = it.next();
            if (menu == null || IMUtils.isRemoveByGroupType(gtId, menu.getGroupMark(), menu.getGroupMarkClosed())) {
                it.remove();
            }
        }
        Collections.sort(menus);
    }

    // ------------------------------------------------------------------ actions

    /**
     * Click of a custom menu: an instruction goes back to the chat (open mode 8: its result is a
     * card), a link opens in the browser with the message's ids.
     */
    public static void onCustomOperationMenuClickMethod(MessageOperationMenu menu, UIMessage message,
                                                        GroupInfo groupInfo, ChatTarget target,
                                                        clickCustomOperationMenuBack back) {
        if (menu == null) {
            return;
        }
        if (!TextUtils.isEmpty(menu.getInstructId()) && back != null) {
            if (menu.getOpenMode() == OPEN_MODE_INSTRUCT) {
                // The instruction runs on the message; the chat gets its answer (null when it failed).
                JsonObject data = new JsonObject();
                if (message != null) {
                    data.addProperty("msgid", message.id);
                    data.addProperty("content", message.content);
                }
                WeaverIMClient.getInstance().execMenuItem(menu.getInstructId(), target, null, data.toString())
                        .subscribe(result -> back.onCustomOpenMenuReturnObj(message, menu, result.toString()),
                                e -> back.onCustomOpenMenuReturnObj(message, menu, null));
            } else {
                back.onCustomOpenTypeMenu(message, menu);
            }
            return;
        }
        String url = menu.getLinkUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        StringBuilder sb = new StringBuilder(url);
        char sep = url.contains("?") ? '&' : '?';
        if (message != null && !TextUtils.isEmpty(message.id)) {
            sb.append(sep).append("msgId=").append(message.id);
            sep = '&';
        }
        if (target != null) {
            if (target.getConversationType() == ConversationType.GROUP) {
                sb.append(sep).append("groupId=").append(target.getGroupId());
            } else {
                sb.append(sep).append("cid=").append(target.getCid()).append("&uid=").append(target.getUid());
            }
        }
        Activity activity = AppActivityManager.getInstance().getCurrentActivity();
        if (activity != null) {
            OfflineAppHelper.openWebView(activity, sb.toString(), menu.getName());
        }
    }

    /** An instruction that answers with a message: the message goes to the chat. */
    public static void addCustomInsturctMenuUrlMethod(ChatTarget target, MsgObject msgObject) {
        if (target == null || msgObject == null) {
            return;
        }
        WeaverIMClient.getInstance().sendMessage(target, msgObject, new SendMessageCallback() {
            @Override
            public void onMessageAction(UIMessage message) {
            }

            @Override
            public void onError(ErrorMsg errorMsg) {
                AppLog.e(TAG, "instruct message not sent: " + (errorMsg == null ? "" : errorMsg.getErrorMsg()));
            }
        });
    }

    /** Saves the image (and video) messages to the album; the callback gets how many were saved. */
    public static void moreSelectDownImages(Activity activity, List<UIMessage> messages,
                                            CommonCallback<Integer, Throwable> callback) {
        if (activity == null || messages == null) {
            return;
        }
        MessageClickHandler handler = new MessageClickHandler(activity);
        int count = 0;
        for (UIMessage message : messages) {
            if (message != null && (!TextUtils.isEmpty(message.fileId) || !TextUtils.isEmpty(message.file))) {
                handler.saveToPhone(message);
                count++;
            }
        }
        if (callback != null) {
            callback.onSuccess(count);
        }
    }
}
