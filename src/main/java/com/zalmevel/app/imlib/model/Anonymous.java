/*
 * Holds one name and carries it across an Android Parcel. The class has no setter, so within this
 * code the name gets a value only from the Parcel constructor. A default-constructed instance
 * keeps it null.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The anonymous identity the login user has in a group.
 */
public class Anonymous implements Parcelable {

    private String name;

    public Anonymous() {
    }

    public String getName() {
        return name;
    }

    protected Anonymous(Parcel in) {
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Anonymous> CREATOR = new Creator<Anonymous>() {
        @Override
        public Anonymous createFromParcel(Parcel in) {
            return new Anonymous(in);
        }

        @Override
        public Anonymous[] newArray(int size) {
            return new Anonymous[size];
        }
    };
}
