package com.zalmevel.app.imlib.domain;

/**
 * Where a conversation is pinned in the list. Parcelled by ordinal, so the order is fixed.
 */
public enum ConversationSortType {
    Default,
    fixedInTop,
    fixedInBottom
}
