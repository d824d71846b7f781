/*
 * Holds one IM session as a Parcelable: display fields such as avatar, name and title, two
 * extension objects, and a nested Info with the session's identifiers, counters and flags. Both
 * classes write every field in a fixed order in writeToParcel and read it back in the same order
 * in readFromParcel, which their protected Parcel constructors call. The CREATOR objects build
 * instances through those constructors. Nested values go through writeParcelable and
 * readParcelable, so each nested type has to be Parcelable with its own consistent order.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.app.imlib.callback.result.ExtInfo;
import com.zalmevel.app.imlib.callback.result.ExtSessionInfo;

public class IMSession implements Parcelable {
    public Info info;
    public String avatar;
    public String name;
    public String team_name;
    public String task_id;
    public int mask;
    public String remark;
    public ExtInfo ext;
    public String sub_title;
    public String gt_id;
    public String title;
    public ExtSessionInfo session_ext;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format. readFromParcel reads the same twelve values in the
        // same sequence. Inserting or moving a field on only one side shifts every later read; for
        // example, mask would then be read from a string slot.
        dest.writeParcelable(this.info, flags);
        dest.writeString(this.avatar);
        dest.writeString(this.name);
        dest.writeString(this.team_name);
        dest.writeString(this.task_id);
        dest.writeInt(this.mask);
        dest.writeString(this.remark);
        dest.writeParcelable(this.ext, flags);
        dest.writeString(this.sub_title);
        dest.writeString(this.gt_id);
        dest.writeString(this.title);
        dest.writeParcelable(this.session_ext, flags);
    }

    public IMSession() {
    }

    /**
     * Delegates to readFromParcel so the read sequence lives in one place.
     */
    protected IMSession(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Public so an existing instance can be refilled in place from a parcel; it overwrites every
     * field.
     */
    public void readFromParcel(Parcel in) {
        // Each nested parcelable is read with its own class's loader, and a null written by
        // writeParcelable comes back as null.
        this.info = in.readParcelable(Info.class.getClassLoader());
        this.avatar = in.readString();
        this.name = in.readString();
        this.team_name = in.readString();
        this.task_id = in.readString();
        this.mask = in.readInt();
        this.remark = in.readString();
        this.ext = in.readParcelable(ExtInfo.class.getClassLoader());
        this.sub_title = in.readString();
        this.gt_id = in.readString();
        this.title = in.readString();
        this.session_ext = in.readParcelable(ExtSessionInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<IMSession> CREATOR = new Parcelable.Creator<IMSession>() {
        @Override
        public IMSession createFromParcel(Parcel source) {
            return new IMSession(source);
        }

        @Override
        public IMSession[] newArray(int size) {
            return new IMSession[size];
        }
    };

    /**
     * Nested Parcelable for the session record itself, with a write and read sequence independent
     * of the outer class.
     */
    public static class Info implements Parcelable {
        public int session_type;
        public User fuser;
        public String tcid;
        public String tuid;
        public int delta_flag;
        public String session_id;
        public long group;
        public long group_id;
        public int unread_count;
        public long update_tm;
        public int remind_flag;
        public String remind_msgid;
        public String last_msgid;
        public String title;
        public int top_status;
        public int reminder;
        public int read_flag;
        public int secret;
        public int topic;
        public int source;
        public int order;
        public int terminal;

        public Info() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Twenty-two values are written as a fixed mix of int, long, string and parcelable.
            // readFromParcel must use the same type at each position; for example, a readInt at a
            // writeLong slot would misalign every field after it.
            dest.writeInt(this.session_type);
            dest.writeParcelable(this.fuser, flags);
            dest.writeString(this.tcid);
            dest.writeString(this.tuid);
            dest.writeInt(this.delta_flag);
            dest.writeString(this.session_id);
            dest.writeLong(this.group);
            dest.writeLong(this.group_id);
            dest.writeInt(this.unread_count);
            dest.writeLong(this.update_tm);
            dest.writeInt(this.remind_flag);
            dest.writeString(this.remind_msgid);
            dest.writeString(this.last_msgid);
            dest.writeString(this.title);
            dest.writeInt(this.top_status);
            dest.writeInt(this.reminder);
            dest.writeInt(this.read_flag);
            dest.writeInt(this.secret);
            dest.writeInt(this.topic);
            dest.writeInt(this.source);
            dest.writeInt(this.order);
            dest.writeInt(this.terminal);
        }

        /**
         * Same delegation as the outer class; readParcelable in IMSession reaches this constructor
         * through Info's CREATOR.
         */
        protected Info(Parcel in) {
            readFromParcel(in);
        }

        public void readFromParcel(Parcel in) {
            this.session_type = in.readInt();
            this.fuser = in.readParcelable(User.class.getClassLoader());
            this.tcid = in.readString();
            this.tuid = in.readString();
            this.delta_flag = in.readInt();
            this.session_id = in.readString();
            this.group = in.readLong();
            this.group_id = in.readLong();
            this.unread_count = in.readInt();
            this.update_tm = in.readLong();
            this.remind_flag = in.readInt();
            this.remind_msgid = in.readString();
            this.last_msgid = in.readString();
            this.title = in.readString();
            this.top_status = in.readInt();
            this.reminder = in.readInt();
            this.read_flag = in.readInt();
            this.secret = in.readInt();
            this.topic = in.readInt();
            this.source = in.readInt();
            this.order = in.readInt();
            this.terminal = in.readInt();
        }

        public static final Parcelable.Creator<Info> CREATOR = new Parcelable.Creator<Info>() {
            @Override
            public Info createFromParcel(Parcel source) {
                return new Info(source);
            }

            @Override
            public Info[] newArray(int size) {
                return new Info[size];
            }
        };
    }
}
