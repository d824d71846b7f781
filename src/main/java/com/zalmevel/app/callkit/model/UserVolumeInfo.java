package com.zalmevel.app.callkit.model;

import com.zalmevel.app.imlib.model.User;

/**
 * Speaking volume of one call member (0-255), as the engine reports it.
 */
public class UserVolumeInfo {
    public User user;
    public int volume;

    public UserVolumeInfo(User user, int volume) {
        this.user = user;
        this.volume = volume;
    }
}
