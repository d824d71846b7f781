package com.zalmevel.app.imkit.callback;

import com.zalmevel.app.imlib.model.User;

import java.util.HashSet;

/**
 * Receives the users picked in the member picker.
 */
public interface UserCallBack {
    void onSelectCallback(HashSet<User> users);
}
