package com.zalmevel.app.imlib.sdk.param;

import com.zalmevel.app.imlib.callback.result.SimpleUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Request for the identities that users hold in a group (flag 1: with details).
 */
public class UserIdentityInfoParam {

    public String group_id;
    public List<SimpleUser> users;
    public int flag;
}
