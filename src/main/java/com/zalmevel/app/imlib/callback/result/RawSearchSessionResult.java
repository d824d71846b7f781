package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

public class RawSearchSessionResult implements Parcelable {

    public RawSearchSessionResult() {
    }

    protected RawSearchSessionResult(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RawSearchSessionResult> CREATOR = new Creator<RawSearchSessionResult>() {
        @Override
        public RawSearchSessionResult createFromParcel(Parcel in) {
            return new RawSearchSessionResult(in);
        }

        @Override
        public RawSearchSessionResult[] newArray(int size) {
            return new RawSearchSessionResult[size];
        }
    };
}
