package com.zalmevel.app.imlib.callback;

/**
 * Handed to the create-group settings screen by ImLibService.jumpToCreateGroupSetting.
 */
public interface CreateGroupSettingCallback {
}
