package com.zalmevel.app.businesslib.module.message.client.param;

/**
 * Body of "share files to chats": the file ids (comma-separated) and the receivers.
 */
public class AddFileShareParam {
    public String fids;
    public String shareUsers;
    public String shareGroups;
    public String shareExternals;
    /** System ids of receivers in other organisations. */
    public String weaOaIds;
    public String fromWeappMsgGroupId;
    /** System id of the sender in the OA. */
    public String weaOaId;
}
