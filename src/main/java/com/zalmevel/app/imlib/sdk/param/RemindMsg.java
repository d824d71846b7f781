package com.zalmevel.app.imlib.sdk.param;

import android.text.TextUtils;

import com.zalmevel.app.util.cache.GsonUtil;

import java.util.List;

/**
 * Body of a strong-remind message: a list of data values, each with content and push texts.
 */
public class RemindMsg {

    public List<RemindDataValue> dt;

    /**
     * The first data value of a remind message body; null when the body holds none.
     */
    public static RemindDataValue getRemindDataValueFromMsg(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return null;
        }
        RemindMsg remindMsg = GsonUtil.getObject(msg, RemindMsg.class);
        if (remindMsg != null && remindMsg.dt != null && !remindMsg.dt.isEmpty()) {
            return remindMsg.dt.get(0);
        }
        return null;
    }
}
