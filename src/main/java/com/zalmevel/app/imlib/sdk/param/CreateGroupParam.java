package com.zalmevel.app.imlib.sdk.param;

import com.zalmevel.app.imlib.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * A new group: its members besides the login user (the owner), its name (empty: the server names
 * it), the extension (for a topic group the message it is made from), the type mask (16 topic
 * group, 0 the server's default) and the groups whose members join it too.
 */
public class CreateGroupParam {

    public List<User> users = new ArrayList<>();
    public String name;
    public String ext;
    public int mask;
    public List<Long> copy_group_ids = new ArrayList<>();
}
