package com.zalmevel.app.callkit.model;

import com.zalmevel.app.imlib.model.User;

/**
 * A call member as the member lists show it: the user (identity stays cid/uid), its display name,
 * avatar, member status (see AgoraApi) and last speaking volume.
 */
public class MemberInfo extends User {
    public String name;
    public String avatarUrl;
    public int status;
    public int volume;

    public MemberInfo(User user, String name, String avatarUrl) {
        super(user.getCid(), user.getUid());
        this.name = name;
        this.avatarUrl = avatarUrl;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "{cid:" + cid + ",uid:" + uid + ",name:" + name + ",status:" + status + "}";
    }
}
