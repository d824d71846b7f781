package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SelfEmoji implements Parcelable {

    public SelfEmoji() {
    }

    protected SelfEmoji(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SelfEmoji> CREATOR = new Creator<SelfEmoji>() {
        @Override
        public SelfEmoji createFromParcel(Parcel in) {
            return new SelfEmoji(in);
        }

        @Override
        public SelfEmoji[] newArray(int size) {
            return new SelfEmoji[size];
        }
    };
}
