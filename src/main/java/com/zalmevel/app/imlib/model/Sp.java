/*
 * Parcelable type with no fields. writeToParcel adds nothing to the Parcel and the Parcel
 * constructor reads nothing, so an instance round-trips as an empty object.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Sp implements Parcelable {

    public Sp() {
    }

    protected Sp(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Sp> CREATOR = new Creator<Sp>() {
        @Override
        public Sp createFromParcel(Parcel in) {
            return new Sp(in);
        }

        @Override
        public Sp[] newArray(int size) {
            return new Sp[size];
        }
    };
}
