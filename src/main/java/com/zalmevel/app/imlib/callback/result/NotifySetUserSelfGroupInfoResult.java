/*
 * Read-only notice carrying a group id, the user who changed their settings, and an Info with the
 * new remark, all behind getters. In this file the fields are set only through parceling. The
 * outer class writes the id, then the user with writeParcelable, then Info with writeValue, and
 * the Parcel constructor reads them back in that same order.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Notice that a user changed own settings in a group (remark ...).
 */
public class NotifySetUserSelfGroupInfoResult implements Parcelable {

    private long group_id;
    private SimpleUser user;
    private Info info;

    public NotifySetUserSelfGroupInfoResult() {
    }

    public long getGroup_id() {
        return group_id;
    }

    public SimpleUser getUser() {
        return user;
    }

    public Info getInfo() {
        return info;
    }

    /**
     * Nested holder of the remark string; it parcels that one string and nothing else.
     */
    public static class Info implements Parcelable {
        private String remark;

        public Info() {
        }

        public String getRemark() {
            return remark;
        }

        protected Info(Parcel in) {
            // A null remark survives a round trip as null.
            remark = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(remark);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Info> CREATOR = new Creator<Info>() {
            @Override
            public Info createFromParcel(Parcel in) {
                return new Info(in);
            }

            @Override
            public Info[] newArray(int size) {
                return new Info[size];
            }
        };
    }

    protected NotifySetUserSelfGroupInfoResult(Parcel in) {
        group_id = in.readLong();
        user = in.readParcelable(SimpleUser.class.getClassLoader());
        // readValue reads the type marker that writeValue wrote, then uses this class's loader to
        // find Info's CREATOR. Info is a nested class, so the outer class's loader also loads it.
        // An info written as null reads back as null.
        info = (Info) in.readValue(NotifySetUserSelfGroupInfoResult.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(group_id);
        dest.writeParcelable(user, flags);
        dest.writeValue(info);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotifySetUserSelfGroupInfoResult> CREATOR = new Creator<NotifySetUserSelfGroupInfoResult>() {
        @Override
        public NotifySetUserSelfGroupInfoResult createFromParcel(Parcel in) {
            return new NotifySetUserSelfGroupInfoResult(in);
        }

        @Override
        public NotifySetUserSelfGroupInfoResult[] newArray(int size) {
            return new NotifySetUserSelfGroupInfoResult[size];
        }
    };
}
