package com.zalmevel.app.businesskit.util;

import com.zalmevel.app.imlib.domain.GroupInfo;

/**
 * Answer of a quick group creation: the new group, or null when it failed or was cancelled.
 */
public interface CommonCallBack {
    void onCallBack(GroupInfo groupInfo);
}
