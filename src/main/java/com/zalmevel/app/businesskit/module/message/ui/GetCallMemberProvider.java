package com.zalmevel.app.businesskit.module.message.ui;

import com.zalmevel.app.imkit.provider.Provider;
import com.zalmevel.app.imlib.model.User;

import java.util.List;

/**
 * A chat page that can name the members of an audio/video call started from it: it answers the
 * provider with the chosen users (or cancels it).
 */
public interface GetCallMemberProvider {
    void getCallMember(int type, Provider<List<User>> provider);
}
