package com.zalmevel.app.imkit.widget.conversationPersonInfo;

/**
 * Decides where the person info line is shown, from the tenant configuration.
 */
public class ConversationPersonInfoManager {

    private ConversationPersonInfoManager() {
    }

    public static ConversationPersonInfoManager getInstance() {
        return SingletonHolder.sInstance;
    }

    private static class SingletonHolder {
        private static final ConversationPersonInfoManager sInstance = new ConversationPersonInfoManager();
    }

    /** Whether single chats show the partner's info under the title. */
    public boolean isShowOnSingleTop() {
        return ImPersonInfoConfigCacheManager.getInstance().isShowOnSingleTop();
    }
}
