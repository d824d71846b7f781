package com.zalmevel.app.imkit.event;

/**
 * Sticky request to reload the conversation list.
 */
public class StickFreshConversations {
}
