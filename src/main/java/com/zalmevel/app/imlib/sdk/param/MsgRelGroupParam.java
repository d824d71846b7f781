package com.zalmevel.app.imlib.sdk.param;

import java.util.ArrayList;
import java.util.List;

/**
 * Links a message to the topic groups made from it: the message's chat (group, or peer of a
 * single chat), its id and the related group ids.
 */
public class MsgRelGroupParam {

    public long group_id;
    public int group_type;
    public String cid;
    public String uid;
    public String msgid;
    public List<Long> rel_group_ids = new ArrayList<>();
}
