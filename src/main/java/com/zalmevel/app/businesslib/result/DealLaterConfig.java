package com.zalmevel.app.businesslib.result;

/**
 * The user's "deal with later" settings: whether marking a message also sends the quick reply,
 * its text, and the auto-reply type preselected.
 */
public class DealLaterConfig {
    /** 1: the quick reply is sent. */
    public int autoReplyEnable;
    public String quickReplyContent;
    public int autoReplyType;
}
