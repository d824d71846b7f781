/*
 * Holds no state. writeToParcel adds no bytes and the parcel constructor consumes none, so an
 * instance from CREATOR is no different from one made by the public constructor. Any field it
 * holds must be written and read in the same order.
 */
package com.zalmevel.app.imlib.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class OtherDeviceLoginInfo implements Parcelable {

    public OtherDeviceLoginInfo() {
    }

    protected OtherDeviceLoginInfo(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OtherDeviceLoginInfo> CREATOR = new Creator<OtherDeviceLoginInfo>() {
        @Override
        public OtherDeviceLoginInfo createFromParcel(Parcel in) {
            return new OtherDeviceLoginInfo(in);
        }

        @Override
        public OtherDeviceLoginInfo[] newArray(int size) {
            return new OtherDeviceLoginInfo[size];
        }
    };
}
