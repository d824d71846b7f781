/*
 * Parcelable pair of an integer error code and its text, built empty, from both values, or from a
 * Parcel. The Parcel constructor reads code then msg, matching writeToParcel, so changing one
 * order without the other corrupts both fields.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Error carried in an engine reply: code and text.
 */
public class RetError implements Parcelable {

    private int code;
    private String msg;

    public RetError() {
    }

    public RetError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    protected RetError(Parcel in) {
        code = in.readInt();
        // readString returns null when null was written, so a missing message survives the round
        // trip.
        msg = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(msg);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RetError> CREATOR = new Creator<RetError>() {
        @Override
        public RetError createFromParcel(Parcel in) {
            return new RetError(in);
        }

        @Override
        public RetError[] newArray(int size) {
            return new RetError[size];
        }
    };
}
