/*
 * Parcelable trio of strings c, u and n for one user named in a system message key-value item,
 * written and read back in the order c, u, n.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user referenced by a system message key-value item.
 */
public class SKVUser implements Parcelable {

    public String c;
    public String u;
    public String n;

    public SKVUser() {
    }

    protected SKVUser(Parcel in) {
        // Must stay in step with writeToParcel. Because all three fields are strings, swapping two
        // reads would exchange their values with no error.
        c = in.readString();
        u = in.readString();
        n = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(c);
        dest.writeString(u);
        dest.writeString(n);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SKVUser> CREATOR = new Creator<SKVUser>() {
        @Override
        public SKVUser createFromParcel(Parcel in) {
            return new SKVUser(in);
        }

        @Override
        public SKVUser[] newArray(int size) {
            return new SKVUser[size];
        }
    };
}
