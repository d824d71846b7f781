/*
 * Parcelable item holding an int, a nested User and two strings, written and read in the order t,
 * u, l, v.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A key-value item of a template: type t, user u, language code l, value v.
 */
public class Skv implements Parcelable {

    private int t;
    private User u;
    private String l;
    private String v;

    public Skv() {
    }

    public int getT() {
        return t;
    }

    public User getU() {
        return u;
    }

    public String getL() {
        return l;
    }

    protected Skv(Parcel in) {
        t = in.readInt();
        // The User is read with its own class loader between the int and the strings. It must sit
        // at this same position in writeToParcel, and a null user written there comes back as
        // null.
        u = in.readParcelable(User.class.getClassLoader());
        l = in.readString();
        v = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(t);
        dest.writeParcelable(u, flags);
        dest.writeString(l);
        dest.writeString(v);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Skv> CREATOR = new Creator<Skv>() {
        @Override
        public Skv createFromParcel(Parcel in) {
            return new Skv(in);
        }

        @Override
        public Skv[] newArray(int size) {
            return new Skv[size];
        }
    };
}
