package com.zalmevel.app.businesslib.module.message.client.result;

import java.util.List;

/**
 * An entry of the chat's "more" menu. func names the built-in action (negative) or 1 for a
 * configured link; attr: 1 all chats, 2 single chats only, 3 group chats only. singleDetail,
 * singleChatDetail and groupDetail limit the chats that show it. Menus sort by showOrder.
 */
public class ChatOperationMenu implements Comparable<ChatOperationMenu> {

    private String id;
    private String name;
    private int func;
    private int attr;
    private int showOrder;
    private String linkUrl;
    private String menuSign;
    private List<String> singleDetail;
    private List<String> singleChatDetail;
    private List<String> groupDetail;
    private List<ChatOperationMenu> children;
    /** Group type ids (comma-separated) the menu is limited to / hidden in. */
    private String groupMark;
    private String groupMarkClosed;

    public ChatOperationMenu(int func, int attr, int showOrder) {
        this.id = String.valueOf(func);
        this.func = func;
        this.attr = attr;
        this.showOrder = showOrder;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getFunc() {
        return func;
    }

    public int getAttr() {
        return attr;
    }

    public void setShowOrder(int showOrder) {
        this.showOrder = showOrder;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getMenuSign() {
        return menuSign;
    }

    public List<String> getSingleDetail() {
        return singleDetail;
    }

    public List<String> getSingleChatDetail() {
        return singleChatDetail;
    }

    public List<String> getGroupDetail() {
        return groupDetail;
    }

    public String getGroupMark() {
        return groupMark;
    }

    public String getGroupMarkClosed() {
        return groupMarkClosed;
    }

    public List<ChatOperationMenu> getChildren() {
        return children;
    }

    public void setChildren(List<ChatOperationMenu> children) {
        this.children = children;
    }

    @Override
    public int compareTo(ChatOperationMenu other) {
        return Integer.compare(showOrder, other.showOrder);
    }
}
