/*
 * Holds the two string fields c and u behind read-only getters and passes them across Parcel
 * boundaries; the no-argument constructor leaves both null, so values come from another source or
 * a parcel.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user named in a notice (c = cid, u = uid).
 */
public class JvsUser implements Parcelable {

    private String c;
    private String u;

    public JvsUser() {
    }

    public String getC() {
        return c;
    }

    public String getU() {
        return u;
    }

    /**
     * Reads c before u to mirror writeToParcel; both are plain strings, so a null written on one
     * side comes back as null here.
     */
    protected JvsUser(Parcel in) {
        c = in.readString();
        u = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(c);
        dest.writeString(u);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<JvsUser> CREATOR = new Creator<JvsUser>() {
        @Override
        public JvsUser createFromParcel(Parcel in) {
            return new JvsUser(in);
        }

        @Override
        public JvsUser[] newArray(int size) {
            return new JvsUser[size];
        }
    };
}
