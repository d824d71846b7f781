package com.zalmevel.app.basekit.tempStorage;

import com.zalmevel.app.basekit.tempStorage.model.GroupIdChatRecordStorage;

/**
 * Values one page leaves for the next page it opens (kept in memory for the app's lifetime).
 */
public class CommonTempStorage {

    private GroupIdChatRecordStorage groupIdChatRecordStorage;

    private CommonTempStorage() {
    }

    private static class Holder {
        private static final CommonTempStorage INSTANCE = new CommonTempStorage();
    }

    public static CommonTempStorage getInstance() {
        return Holder.INSTANCE;
    }

    public void setGroupIdChatRecordStorage(GroupIdChatRecordStorage storage) {
        this.groupIdChatRecordStorage = storage;
    }

    public GroupIdChatRecordStorage getGroupIdChatRecordStorage() {
        return groupIdChatRecordStorage;
    }
}
