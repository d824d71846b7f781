/*
 * Parcelable type without state. Its write and read steps are both empty, so a parcelled instance
 * uses no space in the stream and comes back as a fresh object with nothing to restore.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SysMsgType implements Parcelable {

    public SysMsgType() {
    }

    protected SysMsgType(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SysMsgType> CREATOR = new Creator<SysMsgType>() {
        @Override
        public SysMsgType createFromParcel(Parcel in) {
            return new SysMsgType(in);
        }

        @Override
        public SysMsgType[] newArray(int size) {
            return new SysMsgType[size];
        }
    };
}
