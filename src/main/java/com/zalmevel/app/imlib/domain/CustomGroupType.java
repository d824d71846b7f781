package com.zalmevel.app.imlib.domain;

import android.text.TextUtils;

import com.zalmevel.app.imlib.utils.IMUtils;

/**
 * A group type defined by the customer: display name and tag colour.
 */
public class CustomGroupType {

    private String id;
    private String show;
    private String color;

    public String getShow() {
        return show;
    }

    public String getColor() {
        return color;
    }

    /**
     * Tag text of a group of the given custom type: the type's display name, or for an entity
     * group without one the entity type name; "" when there is no type.
     */
    public static String getShow(CustomGroupType type, GroupInfo groupInfo) {
        if (type == null) {
            return "";
        }
        if (!TextUtils.isEmpty(type.show)) {
            return type.show;
        }
        if (groupInfo != null && groupInfo.isInclude(8)) {
            return IMUtils.getEntityTypeNameForShow(groupInfo.ext);
        }
        return "";
    }
}
