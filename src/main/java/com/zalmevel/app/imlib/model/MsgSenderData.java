/*
 * Parcelable with no fields; writing and reading are both empty, so a parcelled instance returns
 * with no data.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MsgSenderData implements Parcelable {

    public MsgSenderData() {
    }

    protected MsgSenderData(Parcel in) {

    }

    /**
     * Writes nothing, so there is nothing for the Parcel constructor to read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MsgSenderData> CREATOR = new Creator<MsgSenderData>() {
        @Override
        public MsgSenderData createFromParcel(Parcel in) {
            return new MsgSenderData(in);
        }

        @Override
        public MsgSenderData[] newArray(int size) {
            return new MsgSenderData[size];
        }
    };
}
