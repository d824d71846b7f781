/*
 * Pairs a list of ConversationItem with a string-keyed map of TopConversationItemInfo. Both
 * references are final, but the collections passed in remain mutable and are not copied.
 */
package com.zalmevel.app.businesskit.module.message.model;

import androidx.collection.ArrayMap;

import com.zalmevel.app.imlib.domain.ConversationItem;

import java.util.List;

public class TopConversationInfo {
    public final List<ConversationItem> itemList;
    public final ArrayMap<String, TopConversationItemInfo> infoMap;
    public TopConversationInfo(List<ConversationItem> itemList, ArrayMap<String, TopConversationItemInfo> infoMap) {
        this.itemList = itemList;
        this.infoMap = infoMap;
    }
}
