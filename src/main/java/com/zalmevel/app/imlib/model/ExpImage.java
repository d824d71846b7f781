/*
 * Stateless Parcelable: no field is written or read, so each ExpImage rebuilt from a Parcel is a
 * fresh empty instance, and the written bytes carry nothing for this class.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ExpImage implements Parcelable {

    public ExpImage() {
    }

    protected ExpImage(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExpImage> CREATOR = new Creator<ExpImage>() {
        @Override
        public ExpImage createFromParcel(Parcel in) {
            return new ExpImage(in);
        }

        @Override
        public ExpImage[] newArray(int size) {
            return new ExpImage[size];
        }
    };
}
