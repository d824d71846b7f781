/*
 * Parcelable carrier with no fields: writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so a WorkState passed through a Parcel comes back as a new empty object.
 */
package com.zalmevel.app.imlib.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class WorkState implements Parcelable {

    public WorkState() {
    }

    protected WorkState(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public static final Creator<WorkState> CREATOR = new Creator<WorkState>() {
        @Override
        public WorkState createFromParcel(Parcel in) {
            return new WorkState(in);
        }

        @Override
        public WorkState[] newArray(int size) {
            return new WorkState[size];
        }
    };
}
