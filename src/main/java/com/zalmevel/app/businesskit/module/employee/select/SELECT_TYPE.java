package com.zalmevel.app.businesskit.module.employee.select;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Where a user selection comes from. The value is handed to the picker page as "selectType"
 * (0 = no particular source); callers also pass plain numbers (7 from the chat tools, 8 for
 * sharing user cards).
 */
@IntDef({SELECT_TYPE.SELECT_FROM_GROUP_ADD_MEMBER, SELECT_TYPE.SELECT_FROM_INVIDATE_IN_VIDEO_MEETING})
@Retention(RetentionPolicy.SOURCE)
public @interface SELECT_TYPE {
    /** Adding members to a group; the caller's member limit applies. */
    int SELECT_FROM_GROUP_ADD_MEMBER = 1;
    /** Inviting people into a running audio/video meeting. */
    int SELECT_FROM_INVIDATE_IN_VIDEO_MEETING = 9;
}
