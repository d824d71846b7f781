/*
 * Public-field item carried through an Android Parcel in the order t, u as a nested SKVUser
 * parcelable, then d.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extended key-value item of a system message: type t, user u, date d.
 */
public class ExtendSKV implements Parcelable {

    public String t;
    public SKVUser u;
    public String d;

    public ExtendSKV() {
    }

    protected ExtendSKV(Parcel in) {
        t = in.readString();
        // Pairs with writeParcelable, which writes the class name before the object, so SKVUser's
        // class loader can rebuild it. A null u survives the round trip as null.
        u = in.readParcelable(SKVUser.class.getClassLoader());
        d = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(t);
        dest.writeParcelable(u, flags);
        dest.writeString(d);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExtendSKV> CREATOR = new Creator<ExtendSKV>() {
        @Override
        public ExtendSKV createFromParcel(Parcel in) {
            return new ExtendSKV(in);
        }

        @Override
        public ExtendSKV[] newArray(int size) {
            return new ExtendSKV[size];
        }
    };
}
