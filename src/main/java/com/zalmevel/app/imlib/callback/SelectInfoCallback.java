package com.zalmevel.app.imlib.callback;

import com.zalmevel.app.imlib.model.User;

import java.util.ArrayList;

/**
 * Result of the conversation picker: the chosen users, the chosen group ids and the message text
 * entered with them (any of them may be null).
 */
public interface SelectInfoCallback {

    void onSelectCallback(ArrayList<User> users, ArrayList<String> groupIds, String message);
}
