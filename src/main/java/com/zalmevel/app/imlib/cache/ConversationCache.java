package com.zalmevel.app.imlib.cache;

import com.zalmevel.app.imlib.constant.ConversationType;
import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.domain.ConversationItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConversationCache {
    private static final ConcurrentHashMap<ChatTarget, ConversationItem> conversationMap = new ConcurrentHashMap<>(60);
    private static final ConcurrentHashMap<String, ConversationItem> top_conversationMap = new ConcurrentHashMap<>(50);
    private static final ConcurrentHashMap<ChatTarget, ConversationItem> unreadConversationMap = new ConcurrentHashMap<>(60);
    private static final ConcurrentHashMap<String, Integer> specialUnreadCountMap = new ConcurrentHashMap<>(60);

    public static void cacheConversation(Collection<ConversationItem> conversationItems, boolean isInit) {
        synchronized (conversationMap) {
            if (isInit) {
                conversationMap.clear();
                top_conversationMap.clear();
            }
            for (ConversationItem item : conversationItems) {
                if (item.chatTarget!=null) {
                    conversationMap.put(item.chatTarget, item);
                    //缓存未读数据
                    unreadConversationMap.put(item.chatTarget, item);
                } else {
                    //缓存置顶会话数据
                    top_conversationMap.put(item.id, item);
                }

            }
        }
    }

    public static void cacheUnreadConversation(Collection<ConversationItem> conversationItems, boolean isInit) {
        synchronized (unreadConversationMap) {
            if (isInit) {
                unreadConversationMap.clear();
            }
            if (conversationItems != null && conversationItems.size() > 0) {
                for (ConversationItem item : conversationItems) {
                    if (item != null && (item.chatTarget != null)
                            && !item.unableUnread && item.unreadCount > 0) {
                        unreadConversationMap.put(item.chatTarget, item);
                    }
                }
            }
        }
    }

    public static void cacheTopConversation(ConversationItem conversationItems) {
        synchronized (top_conversationMap) {
            top_conversationMap.put(conversationItems.id, conversationItems);
        }
    }

    public static void remove(ChatTarget chatTarget) {
        synchronized (conversationMap) {
            conversationMap.remove(chatTarget);
            unreadConversationMap.remove(chatTarget);
        }
    }

    public static void clear() {
        synchronized (conversationMap) {
            conversationMap.clear();
            top_conversationMap.clear();
            unreadConversationMap.clear();
        }
    }

    public static ConversationItem getConversation(ChatTarget chatTarget) {
        if (conversationMap.containsKey(chatTarget)) {
            return conversationMap.get(chatTarget);
        } else {
            return unreadConversationMap.get(chatTarget);
        }
    }

    public static void notifyItemDisturb(ConversationItem item) {
        for (ConversationItem conversationItem : conversationMap.values()) {
            if (conversationItem!=null&& conversationItem.chatTarget != null && conversationItem.chatTarget.equals(item.chatTarget)) {
                conversationItem.disturb = item.disturb;
                break;
            }
        }

        for (ConversationItem conversationItem : unreadConversationMap.values()) {
            if (conversationItem!=null&& conversationItem.chatTarget != null && conversationItem.chatTarget.equals(item.chatTarget)
                    && conversationItem.disturb != item.disturb) {
                conversationItem.disturb = item.disturb;
                break;
            }
        }
    }


    public static int getUnreadCountSum() {
        int sumUnread = 0;
        for (ConversationItem conversationItem : unreadConversationMap.values()) {
            if (((conversationItem.chatTarget != null && conversationItem.chatTarget.getConversationType() == ConversationType.SYSTEM)||conversationItem.sessionType == 4)&& conversationItem.unableUnread) {
                continue;
            }
            if (conversationItem.chatTarget == null||conversationItem.chatTarget.isOtherTeam()) continue;
            if (conversationItem.disturb && !conversationItem.showUnreadPoint && ((conversationItem.chatTarget != null && conversationItem.chatTarget.getConversationType() == ConversationType.SYSTEM && conversationItem.sysInfo != null) || (conversationItem.chatTarget == null|| conversationItem.chatTarget.getConversationType() != ConversationType.SYSTEM)))
                sumUnread += conversationItem.unreadCount;
        }
        for (ConversationItem conversationItem : top_conversationMap.values()) {
            if (((conversationItem.chatTarget != null && conversationItem.chatTarget.getConversationType() == ConversationType.SYSTEM)||conversationItem.sessionType == 4)&& conversationItem.unableUnread) {
                continue;
            }
            if (conversationItem.disturb && conversationItem.calcUnreadCount && !conversationItem.showUnreadPoint && conversationItem.sessionType!=5&&((conversationItem.chatTarget != null && conversationItem.chatTarget.getConversationType() == ConversationType.SYSTEM && conversationItem.sysInfo != null) || (conversationItem.chatTarget == null|| conversationItem.chatTarget.getConversationType() != ConversationType.SYSTEM)))
                sumUnread += conversationItem.unreadCount;
        }
        return sumUnread;
    }

    public static int getTopUnreadCountSum() {
        int sumUnread = 0;
        //取置顶会话的未读数量
        for (ConversationItem conversationItem : top_conversationMap.values()) {
            if ((conversationItem.chatTarget != null && conversationItem.chatTarget.getConversationType() == ConversationType.SYSTEM || conversationItem.sessionType == 4) && conversationItem.unableUnread) {
                continue;
            }
            if (conversationItem.disturb && conversationItem.calcUnreadCount && !conversationItem.showUnreadPoint && conversationItem.sessionType!=5) {
                sumUnread += conversationItem.unreadCount;
            }
        }
        return sumUnread;
    }

    public static List<ConversationItem> getCacheConversationItems() {
        List<ConversationItem> items = new ArrayList<>();
        if (conversationMap != null && !conversationMap.isEmpty()) {
            for (ConversationItem item : conversationMap.values()) {
                if (item != null)
                    items.add(item);
            }
            Collections.sort(items);
            return items;
        }
        return items;
    }

    public static void filterUnsupportChat(boolean isSysChatOpen, boolean isShowNormalChat) {
        if (!unreadConversationMap.isEmpty()) {
            Iterator<Map.Entry<ChatTarget, ConversationItem>> iterator = unreadConversationMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<ChatTarget, ConversationItem> entry = iterator.next();
                ChatTarget chatTarget= entry.getKey();
                if (chatTarget != null) {
                    ConversationType conversationType = chatTarget.getConversationType();
                    if ((!isSysChatOpen && conversationType == ConversationType.SYSTEM)) {
                        iterator.remove();
                    } else if (!isShowNormalChat &&
                            (conversationType == ConversationType.GROUP
                                    || conversationType == ConversationType.PRIVATE
                                    || conversationType == ConversationType.SECRET_PRIVATE)) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    public static List<ConversationItem> getUnreadConversationItem() {
        List<ConversationItem> result = new ArrayList<>();
        for (ConversationItem conversationItem : unreadConversationMap.values()) {
            result.add(conversationItem);
        }
        return result;
    }

    public static void clearSpecialUnreadCount() {
        specialUnreadCountMap.clear();
    }

    public static void cacheSpecialUnreadCountByGroup(String groupId, int unreadCount) {
        specialUnreadCountMap.put(groupId, unreadCount);
    }

    public static int getSpecialUnreadCount() {
        int count = 0;
        if (specialUnreadCountMap != null && specialUnreadCountMap.size() > 0) {
            Collection<Integer> arrays = specialUnreadCountMap.values();
            for (Integer integer : arrays) {
                if (integer != null)
                    count += integer;
            }
        }
        return count;
    }
}
