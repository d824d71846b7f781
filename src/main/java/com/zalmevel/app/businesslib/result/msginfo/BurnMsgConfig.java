package com.zalmevel.app.businesslib.result.msginfo;

import java.io.Serializable;

/**
 * Rules of burn-after-reading messages: message types, rule type and time, forced use in group and single chats, the index time up to which the timer shows (0: always) and the group size limit.
 */
public class BurnMsgConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Message types that can burn. */
    public String desMsgType;
    /** "0": burn after reading; "1": burn after a time. */
    public String desRuleType;
    public String desRuleTime;
    /** "1": group chats must burn, after forceDesGcTime. */
    public String forceDesGcUse;
    public String forceDesGcTime;
    /** "1": single chats must burn, after forceDesPcTime. */
    public String forceDesPcUse;
    public String forceDesPcTime;
    public long showui;
    /** Member count above which a group shows no burn entry (0: the default, 500). */
    public int usernum;
}
