/*
 * Parcelable result with no fields. The Parcel constructor reads nothing and writeToParcel writes
 * nothing, so the two sides stay matched.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

public class CommMsgData implements Parcelable {

    public CommMsgData() {
    }

    protected CommMsgData(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Parcel reads rebuild an instance, which is always a new empty object.
     */
    public static final Creator<CommMsgData> CREATOR = new Creator<CommMsgData>() {
        @Override
        public CommMsgData createFromParcel(Parcel in) {
            return new CommMsgData(in);
        }

        @Override
        public CommMsgData[] newArray(int size) {
            return new CommMsgData[size];
        }
    };
}
