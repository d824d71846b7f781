/*
 * A Parcelable with no state: writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so an instance round-trips as an empty object and CREATOR rebuilds it.
 */
package com.zalmevel.app.imlib.sdk.param;

import android.os.Parcel;
import android.os.Parcelable;

public class MsgExtInfo implements Parcelable {

    public MsgExtInfo() {
    }

    protected MsgExtInfo(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MsgExtInfo> CREATOR = new Creator<MsgExtInfo>() {
        @Override
        public MsgExtInfo createFromParcel(Parcel in) {
            return new MsgExtInfo(in);
        }

        @Override
        public MsgExtInfo[] newArray(int size) {
            return new MsgExtInfo[size];
        }
    };
}
