package com.zalmevel.app.imkit.widget.conversationPersonInfo;

import com.zalmevel.app.imlib.domain.ChatTarget;
import com.zalmevel.app.imlib.model.User;

import java.util.HashMap;
import java.util.Map;

/**
 * What the person info line of a single chat shows: whose info, where (showLocation, 1 = under the
 * chat title), and the text style of each item ("workCondi" work condition, "personInfo"
 * department/position) per location.
 */
public class ConversationPersonInfo {

    public static final String ITEM_WORK_CONDITION = "workCondi";
    public static final String ITEM_PERSON_INFO = "personInfo";

    private int showLocation;
    private ChatTarget chatTarget;
    private User user;
    private final Map<Integer, Map<String, PersonInfoStyle>> styles = new HashMap<>();

    public int getShowLocation() {
        return showLocation;
    }

    public void setShowLocation(int showLocation) {
        this.showLocation = showLocation;
    }

    public ChatTarget getChatTarget() {
        return chatTarget;
    }

    public void setChatTarget(ChatTarget chatTarget) {
        this.chatTarget = chatTarget;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void addStyle(int location, String item, PersonInfoStyle style) {
        Map<String, PersonInfoStyle> map = styles.get(location);
        if (map == null) {
            map = new HashMap<>();
            styles.put(location, map);
        }
        map.put(item, style);
    }

    /** The style of the item at the show location, or null. */
    public PersonInfoStyle getStyle(String item) {
        Map<String, PersonInfoStyle> map = styles.get(showLocation);
        return map == null ? null : map.get(item);
    }
}
