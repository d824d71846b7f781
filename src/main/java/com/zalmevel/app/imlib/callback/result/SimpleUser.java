/*
 * Holds a cid and uid pair, built empty and filled through setters or given both at once, and
 * parcelled as two strings.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user reference (cid, uid) in engine replies.
 */
public class SimpleUser implements Parcelable {

    private String cid;
    private String uid;

    public SimpleUser() {
    }

    public String getCid() {
        return cid;
    }

    public String getUid() {
        return uid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Takes cid before uid; swapping the arguments still compiles, because both are strings, but
     * yields a different user.
     */
    public SimpleUser(String cid, String uid) {
        this.cid = cid;
        this.uid = uid;
    }

    /**
     * Reads cid then uid, the order writeToParcel writes them; null values survive the round trip.
     */
    protected SimpleUser(Parcel in) {
        cid = in.readString();
        uid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(uid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SimpleUser> CREATOR = new Creator<SimpleUser>() {
        @Override
        public SimpleUser createFromParcel(Parcel in) {
            return new SimpleUser(in);
        }

        @Override
        public SimpleUser[] newArray(int size) {
            return new SimpleUser[size];
        }
    };
}
