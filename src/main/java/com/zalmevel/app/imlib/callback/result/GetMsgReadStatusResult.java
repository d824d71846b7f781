/*
 * Parcelable result type that carries no fields, so a parcel round trip writes and reads nothing
 * and restores only the type itself.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

public class GetMsgReadStatusResult implements Parcelable {

    public GetMsgReadStatusResult() {
    }

    protected GetMsgReadStatusResult(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Unparceling needs this public static CREATOR; createFromParcel just calls the empty Parcel
     * constructor, which leaves the parcel position where it was.
     */
    public static final Creator<GetMsgReadStatusResult> CREATOR = new Creator<GetMsgReadStatusResult>() {
        @Override
        public GetMsgReadStatusResult createFromParcel(Parcel in) {
            return new GetMsgReadStatusResult(in);
        }

        @Override
        public GetMsgReadStatusResult[] newArray(int size) {
            return new GetMsgReadStatusResult[size];
        }
    };
}
