package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupSquareSearchAdvanceSessionResult implements Parcelable {

    public GroupSquareSearchAdvanceSessionResult() {
    }

    protected GroupSquareSearchAdvanceSessionResult(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupSquareSearchAdvanceSessionResult> CREATOR = new Creator<GroupSquareSearchAdvanceSessionResult>() {
        @Override
        public GroupSquareSearchAdvanceSessionResult createFromParcel(Parcel in) {
            return new GroupSquareSearchAdvanceSessionResult(in);
        }

        @Override
        public GroupSquareSearchAdvanceSessionResult[] newArray(int size) {
            return new GroupSquareSearchAdvanceSessionResult[size];
        }
    };
}
