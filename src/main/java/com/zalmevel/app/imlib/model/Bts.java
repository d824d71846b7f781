/*
 * Parcelable with no state: nothing is written or read, so a Bts sent through a Parcel adds no
 * bytes of its own and arrives as a fresh empty instance.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Bts implements Parcelable {

    public Bts() {
    }

    protected Bts(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Bts> CREATOR = new Creator<Bts>() {
        @Override
        public Bts createFromParcel(Parcel in) {
            return new Bts(in);
        }

        @Override
        public Bts[] newArray(int size) {
            return new Bts[size];
        }
    };
}
