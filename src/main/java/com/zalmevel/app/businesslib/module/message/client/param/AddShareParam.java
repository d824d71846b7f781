package com.zalmevel.app.businesslib.module.message.client.param;

/**
 * Body of "share entities to chats": the module and its entity ids (comma-separated), the
 * receiving users, groups, external users and users of other organisations, and where the
 * share comes from.
 */
public class AddShareParam {
    public String module;
    public String entityIds;
    public String ebAppIds;
    public String shareUsers;
    public String shareGroups;
    public String shareExternals;
    /** System ids of receivers in other organisations. */
    public String weaOaIds;
    public boolean fromWeappMsgShare;
    public String fromWeappMsgGroupId;
    /** System id of the sender in the OA. */
    public String weaOaId;
}
