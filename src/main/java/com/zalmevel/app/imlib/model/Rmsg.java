package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Rmsg implements Parcelable {

    public Rmsg() {
    }

    protected Rmsg(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Rmsg> CREATOR = new Creator<Rmsg>() {
        @Override
        public Rmsg createFromParcel(Parcel in) {
            return new Rmsg(in);
        }

        @Override
        public Rmsg[] newArray(int size) {
            return new Rmsg[size];
        }
    };
}
