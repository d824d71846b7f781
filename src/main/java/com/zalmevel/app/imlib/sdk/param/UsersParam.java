/*
 * Holds the users named in an engine request, copying each into a new User built from its cid and
 * uid alone.
 */
package com.zalmevel.app.imlib.sdk.param;

import com.zalmevel.app.imlib.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Request naming users (presence, attendance state ...).
 */
public class UsersParam {

    private List<User> users;

    public UsersParam(List<? extends User> users) {
        this.users = new ArrayList<>();
        for (User user : users) {
            this.users.add(new User(user.getCid(), user.getUid()));
        }
    }
}
