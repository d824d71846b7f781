package com.zalmevel.app.businesskit.module.message.model;

/**
 * Extra information of one pinned conversation, kept in {@link TopConversationInfo#infoMap} under
 * the conversation's key.
 */
public class TopConversationItemInfo {
}
