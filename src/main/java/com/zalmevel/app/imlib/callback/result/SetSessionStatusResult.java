/*
 * Parcelable result for a session-status change that carries no data, so writing and reading it
 * move no bytes and only the object's type reaches the receiver.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

public class SetSessionStatusResult implements Parcelable {

    public SetSessionStatusResult() {
    }

    protected SetSessionStatusResult(Parcel in) {

    }

    /**
     * Left empty to match the empty Parcel constructor; both must change together if a field is
     * added.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SetSessionStatusResult> CREATOR = new Creator<SetSessionStatusResult>() {
        @Override
        public SetSessionStatusResult createFromParcel(Parcel in) {
            return new SetSessionStatusResult(in);
        }

        @Override
        public SetSessionStatusResult[] newArray(int size) {
            return new SetSessionStatusResult[size];
        }
    };
}
