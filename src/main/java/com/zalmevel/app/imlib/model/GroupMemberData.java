/*
 * Group membership record extending User with join and invite details, a name, a role code, a time
 * and a rule value, passed between components as a Parcel. The base User part is written and read
 * first. This class's eight fields follow in one fixed order shared by writeToParcel and
 * readFromParcel. The Parcel constructor just delegates to readFromParcel, so building from a
 * parcel and refilling an existing instance read the same layout.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * group 相关
 */

public class GroupMemberData extends User implements Parcelable {
    private int add_time;

    private String invite_cid;
    private String invite_uid;

    private int invite_time;

    private String name;

    /**
     * Starts at 0; readFromParcel overwrites it with the parceled value.
     */
    private int role_type = 0;

    private int time;
    private int rule;

    public GroupMemberData() {
        super();
    }

    public int getAdd_time() {
        return add_time;
    }

    public void setAdd_time(int add_time) {
        this.add_time = add_time;
    }

    public String getInvite_cid() {
        return invite_cid;
    }

    public void setInvite_cid(String invite_cid) {
        this.invite_cid = invite_cid;
    }

    public String getInvite_uid() {
        return invite_uid;
    }

    public void setInvite_uid(String invite_uid) {
        this.invite_uid = invite_uid;
    }

    public int getInvite_time() {
        return invite_time;
    }

    public void setInvite_time(int invite_time) {
        this.invite_time = invite_time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRole_type() {
        return role_type;
    }

    public void setRole_type(int role_type) {
        this.role_type = role_type;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getRule() {
        return rule;
    }

    public void setRule(int rule) {
        this.rule = rule;
    }


    protected GroupMemberData(Parcel in) {
        // Field initializers have already run, so every field here ends up holding the parceled
        // value rather than its default.
        readFromParcel(in);
    }

    /**
     * Read order must mirror writeToParcel: the base-class part (cid, uid, u_type) first, read by
     * the base class. Otherwise every later field is read from the wrong position.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        this.add_time = in.readInt();
        this.invite_cid = in.readString();
        this.invite_uid = in.readString();
        this.invite_time = in.readInt();
        this.name = in.readString();
        this.role_type = in.readInt();
        this.time = in.readInt();
        this.rule = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, matching super.readFromParcel in readFromParcel. Ints and strings
        // then follow in the listed order, and a new field must be added at the same spot in both
        // methods.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.add_time);
        dest.writeString(this.invite_cid);
        dest.writeString(this.invite_uid);
        dest.writeInt(this.invite_time);
        dest.writeString(this.name);
        dest.writeInt(this.role_type);
        dest.writeInt(this.time);
        dest.writeInt(this.rule);
    }

    /**
     * Android rebuilds GroupMemberData through this, which goes through the Parcel constructor.
     */
    public static final Parcelable.Creator<GroupMemberData> CREATOR = new Parcelable.Creator<GroupMemberData>() {
        @Override
        public GroupMemberData createFromParcel(Parcel source) {
            return new GroupMemberData(source);
        }

        @Override
        public GroupMemberData[] newArray(int size) {
            return new GroupMemberData[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors in the parcel.
        return 0;
    }
}
