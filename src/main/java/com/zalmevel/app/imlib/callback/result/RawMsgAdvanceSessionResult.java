package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

public class RawMsgAdvanceSessionResult implements Parcelable {

    public RawMsgAdvanceSessionResult() {
    }

    protected RawMsgAdvanceSessionResult(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RawMsgAdvanceSessionResult> CREATOR = new Creator<RawMsgAdvanceSessionResult>() {
        @Override
        public RawMsgAdvanceSessionResult createFromParcel(Parcel in) {
            return new RawMsgAdvanceSessionResult(in);
        }

        @Override
        public RawMsgAdvanceSessionResult[] newArray(int size) {
            return new RawMsgAdvanceSessionResult[size];
        }
    };
}
