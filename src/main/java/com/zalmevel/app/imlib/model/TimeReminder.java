/*
 * Parcelable type holding no fields. writeToParcel emits no data and the Parcel constructor
 * consumes none, so CREATOR always yields a fresh empty instance.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TimeReminder implements Parcelable {

    public TimeReminder() {
    }

    protected TimeReminder(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TimeReminder> CREATOR = new Creator<TimeReminder>() {
        @Override
        public TimeReminder createFromParcel(Parcel in) {
            return new TimeReminder(in);
        }

        @Override
        public TimeReminder[] newArray(int size) {
            return new TimeReminder[size];
        }
    };
}
