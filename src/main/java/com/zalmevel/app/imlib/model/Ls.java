/*
 * Parcelable type with no fields: writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so every parcelled instance comes back empty.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Ls implements Parcelable {

    public Ls() {
    }

    protected Ls(Parcel in) {

    }

    /**
     * Empty body, so the parcelled form carries no data at all.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Ls> CREATOR = new Creator<Ls>() {
        @Override
        public Ls createFromParcel(Parcel in) {
            return new Ls(in);
        }

        @Override
        public Ls[] newArray(int size) {
            return new Ls[size];
        }
    };
}
