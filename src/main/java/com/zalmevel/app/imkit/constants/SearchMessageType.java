package com.zalmevel.app.imkit.constants;

/**
 * Kinds of messages the in-chat search can list.
 */
public enum SearchMessageType {
    image
}
