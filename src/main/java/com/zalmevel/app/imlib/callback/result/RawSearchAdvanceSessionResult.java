package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

public class RawSearchAdvanceSessionResult implements Parcelable {

    public RawSearchAdvanceSessionResult() {
    }

    protected RawSearchAdvanceSessionResult(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RawSearchAdvanceSessionResult> CREATOR = new Creator<RawSearchAdvanceSessionResult>() {
        @Override
        public RawSearchAdvanceSessionResult createFromParcel(Parcel in) {
            return new RawSearchAdvanceSessionResult(in);
        }

        @Override
        public RawSearchAdvanceSessionResult[] newArray(int size) {
            return new RawSearchAdvanceSessionResult[size];
        }
    };
}
