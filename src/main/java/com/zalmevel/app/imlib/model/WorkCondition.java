/*
 * Parcelable type carrying no data. Its writer and Parcel constructor are both empty, so the
 * stream holds nothing for it and CREATOR produces a new instance with no state.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WorkCondition implements Parcelable {

    public WorkCondition() {
    }

    protected WorkCondition(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WorkCondition> CREATOR = new Creator<WorkCondition>() {
        @Override
        public WorkCondition createFromParcel(Parcel in) {
            return new WorkCondition(in);
        }

        @Override
        public WorkCondition[] newArray(int size) {
            return new WorkCondition[size];
        }
    };
}
