/*
 * Parcelable result type with no fields: writeToParcel adds nothing to the parcel and the Parcel
 * constructor reads nothing, so every copy sent across equals a newly built instance.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

public class GetNotificationConfigResult implements Parcelable {

    public GetNotificationConfigResult() {
    }

    protected GetNotificationConfigResult(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        // Zero means the object writes no file descriptors into the parcel.
        return 0;
    }

    public static final Creator<GetNotificationConfigResult> CREATOR = new Creator<GetNotificationConfigResult>() {
        @Override
        public GetNotificationConfigResult createFromParcel(Parcel in) {
            return new GetNotificationConfigResult(in);
        }

        @Override
        public GetNotificationConfigResult[] newArray(int size) {
            return new GetNotificationConfigResult[size];
        }
    };
}
