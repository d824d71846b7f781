package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

public class GetAttendStateResult implements Parcelable {

    public GetAttendStateResult() {
    }

    protected GetAttendStateResult(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GetAttendStateResult> CREATOR = new Creator<GetAttendStateResult>() {
        @Override
        public GetAttendStateResult createFromParcel(Parcel in) {
            return new GetAttendStateResult(in);
        }

        @Override
        public GetAttendStateResult[] newArray(int size) {
            return new GetAttendStateResult[size];
        }
    };
}
