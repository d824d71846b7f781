/*
 * Carries no fields, so parcelling writes no content and CREATOR's createFromParcel returns a new
 * empty instance whatever the parcel holds after this point.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MsgDataCcValue implements Parcelable {

    public MsgDataCcValue() {
    }

    protected MsgDataCcValue(Parcel in) {

    }

    /**
     * Empty write, kept in step with the empty Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MsgDataCcValue> CREATOR = new Creator<MsgDataCcValue>() {
        @Override
        public MsgDataCcValue createFromParcel(Parcel in) {
            return new MsgDataCcValue(in);
        }

        @Override
        public MsgDataCcValue[] newArray(int size) {
            return new MsgDataCcValue[size];
        }
    };
}
