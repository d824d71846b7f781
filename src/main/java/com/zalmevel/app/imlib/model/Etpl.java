/*
 * Parcelable with no fields: writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so an Etpl sent through a Parcel adds no data and comes back as a new empty object.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Etpl implements Parcelable {

    public Etpl() {
    }

    protected Etpl(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Etpl> CREATOR = new Creator<Etpl>() {
        @Override
        public Etpl createFromParcel(Parcel in) {
            return new Etpl(in);
        }

        @Override
        public Etpl[] newArray(int size) {
            return new Etpl[size];
        }
    };
}
