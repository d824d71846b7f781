/*
 * Holds profile data for one user: a nested User carrying the ids, plus account, contact, name,
 * role, state and other fields. All fields except department have a getter and a setter. The
 * object travels between Android components as a Parcelable, and the write and read methods list
 * the same 17 values in the same order. The nested User is written with writeParcelable and
 * rebuilt through User's CREATOR.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Field types matter for the parcel layout: create_tm, role, state, authority and type are ints,
 * head_pic is a long, and the rest other than user are strings.
 */
public class UserDetail implements Parcelable {


    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getCreate_tm() {
        return create_tm;
    }

    public void setCreate_tm(int create_tm) {
        this.create_tm = create_tm;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getHead_pic() {
        return head_pic;
    }

    public void setHead_pic(long head_pic) {
        this.head_pic = head_pic;
    }

    public int getAuthority() {
        return authority;
    }

    public void setAuthority(int authority) {
        this.authority = authority;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getGcid() {
        return gcid;
    }

    public void setGcid(String gcid) {
        this.gcid = gcid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getWork_state() {
        return work_state;
    }

    public void setWork_state(String work_state) {
        this.work_state = work_state;
    }

    public String getSysId() {
        return sysId;
    }

    public void setSysId(String sysId) {
        this.sysId = sysId;
    }

    /**
     * department has no setter, so outside code can only get it filled by readFromParcel.
     */
    public String getDepartment() {
        return department;
    }

    /**
     * Ids live in this nested User, not in UserDetail itself, so identity checks go through
     * getUser().
     */
    private User user;
    private String account;
    private int create_tm;
    private String email;
    private String mobile;
    private String name;
    private String pinyin;
    private int role;
    private int state;
    private long head_pic;
    private int authority;
    private String tel;
    private String gcid;
    private int type;
    private String work_state;
    private String sysId;
    private String department;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in declaration order. Adding, removing or retyping a field means changing
     * readFromParcel in the same position, or every later value is read from the wrong offset.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name and accepts a null user, which readParcelable
        // reads back as null.
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.account);
        dest.writeInt(this.create_tm);
        dest.writeString(this.email);
        dest.writeString(this.mobile);
        dest.writeString(this.name);
        dest.writeString(this.pinyin);
        dest.writeInt(this.role);
        dest.writeInt(this.state);
        dest.writeLong(this.head_pic);
        dest.writeInt(this.authority);
        dest.writeString(this.tel);
        dest.writeString(this.gcid);
        dest.writeInt(this.type);
        dest.writeString(this.work_state);
        dest.writeString(this.sysId);
        dest.writeString(this.department);
    }

    /**
     * Leaves strings and user null and numbers zero until setters or readFromParcel fill them.
     */
    public UserDetail() {
    }

    protected UserDetail(Parcel in) {
        this.readFromParcel(in);
    }

    /**
     * Mirrors writeToParcel step for step; the int, long and string reads must match the write
     * calls exactly.
     */
    public void readFromParcel(Parcel in) {
        // User's class loader is passed so the parcel can locate the User class and its CREATOR
        // when unmarshalling.
        user = in.readParcelable(User.class.getClassLoader());
        account = in.readString();
        create_tm = in.readInt();
        email = in.readString();
        mobile = in.readString();
        name = in.readString();
        pinyin = in.readString();
        role = in.readInt();
        state = in.readInt();
        head_pic = in.readLong();
        authority = in.readInt();
        tel = in.readString();
        gcid = in.readString();
        type = in.readInt();
        work_state = in.readString();
        sysId = in.readString();
        department = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR; createFromParcel delegates to the protected Parcel
     * constructor, which calls readFromParcel.
     */
    public static final Creator<UserDetail> CREATOR = new Creator<UserDetail>() {
        @Override
        public UserDetail createFromParcel(Parcel source) {
            return new UserDetail(source);
        }

        @Override
        public UserDetail[] newArray(int size) {
            return new UserDetail[size];
        }
    };
}
