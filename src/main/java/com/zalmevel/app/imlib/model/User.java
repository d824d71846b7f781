/*
 * Represents a user as a pair of string ids, cid and uid, plus a private int type that is only
 * carried through parcels. The predicate methods classify a user by comparing the ids with fixed
 * literal values, with the logged-in ids read from SharedPreferencesUtil, or with numeric bounds
 * after CommonUtils.parseLong. Equality and hashing use only cid and uid. writeToParcel and
 * readFromParcel must keep the same field order.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalmevel.app.imlib.utils.CommonUtils;
import com.zalmevel.app.imlib.utils.SharedPreferencesUtil;

public class User implements Parcelable {

    protected String cid;
    protected String uid;

    public User() {
    }

    public User(String cid, String uid) {
        this.cid = cid;
        this.uid = uid;
    }

    /**
     * Only this constructor and readFromParcel set u_type, and no getter returns it, so it is
     * visible only after a parcel round trip.
     */
    public User(String cid, String uid, int type) {
        this.cid = cid;
        this.uid = uid;
        u_type = type;
    }

    public String getCid() {
        return cid;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Both ids must match the stored login ids; TextUtils.equals treats two nulls as equal, so
     * null ids match null stored values.
     */
    public boolean isLoginUser() {
        return TextUtils.equals(cid, SharedPreferencesUtil.getLoginCid()) && TextUtils.equals(uid, SharedPreferencesUtil.getLoginUid());
    }

    /**
     * Checks cid alone, so any uid under that cid counts.
     */
    public boolean isSystemUser() {
        if ("212121".equals(cid)) {
            return true;
        }
        return false;
    }

    public boolean isHelper() {
        return TextUtils.equals(cid, "10000") && TextUtils.equals(uid, "10000");
    }

    /**
     * Like isSystemUser, this tests cid only and ignores uid.
     */
    public boolean isRobot() {
        return TextUtils.equals(cid, "10003");
    }

    public boolean isApprovalRobot() {
        return TextUtils.equals(cid, "10000") && TextUtils.equals(uid, "10004");
    }

    public boolean isFileAssistant() {
        return TextUtils.equals(cid, "10000") && TextUtils.equals(uid, "10005");
    }

    public boolean isStatisticsAssistant() {
        return TextUtils.equals(cid, "10002") && TextUtils.equals(uid, "10007");
    }

    /**
     * Both ids must parse to positive numbers; for example cid "5" with uid "0" gives 5 > 0 but 0
     * > 0 fails, so the result is false.
     */
    public boolean isValidate() {
        long cidLong = CommonUtils.parseLong(cid);
        long uidLong = CommonUtils.parseLong(uid);
        return cidLong > 0 && uidLong > 0;
    }

    /**
     * True when cid parses to zero or to anything above 20000; for example "20001" passes, "20000"
     * and "15000" do not.
     */
    public boolean isNormalUser() {
        long cidLong = CommonUtils.parseLong(cid);
        return cidLong == 0 || cidLong > 20000;
    }

    public boolean isOtherTeamSession() {
        return TextUtils.equals(cid, "10000") && TextUtils.equals(uid, "10001");
    }

    public boolean isTopic() {
        return TextUtils.equals(cid, "10000") && TextUtils.equals(uid, "10002");
    }

    /**
     * u_type is not compared, and instanceof lets a subclass instance equal a plain User with the
     * same ids.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof User) {
            return TextUtils.equals(cid, ((User) obj).cid) && TextUtils.equals(uid, ((User) obj).uid);
        }
        return false;
    }

    @Override
    public String toString() {
        return "{cid:" + cid + ",uid:" + uid + "}";
    }

    /**
     * Equal id pairs concatenate to the same string, which keeps this consistent with equals;
     * different pairs such as "1","23" and "12","3" may share a hash, which is allowed.
     */
    @Override
    public int hashCode() {
        return (cid + uid).hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is cid, uid, u_type; readFromParcel reads in the same order and must change
     * with it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cid);
        dest.writeString(this.uid);
        dest.writeInt(this.u_type);
    }

    protected User(Parcel in) {
        this.readFromParcel(in);
    }

    /**
     * Overwrites all three fields of an existing instance, so it can also refill a reused object.
     */
    public void readFromParcel(Parcel in) {
        this.cid = in.readString();
        this.uid = in.readString();
        this.u_type = in.readInt();
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    private int u_type;
}
