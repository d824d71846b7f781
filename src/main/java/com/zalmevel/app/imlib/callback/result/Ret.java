/*
 * Carries an engine reply's status code and message as a Parcelable, with the Parcel constructor
 * and writeToParcel mirroring each other field by field.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result envelope of an engine reply: ret 0 is success.
 */
public class Ret implements Parcelable {

    private long ret;
    private String msg;

    public Ret() {
    }

    public long getRet() {
        return ret;
    }

    /**
     * Reads the long code first and then the string, the same order writeToParcel uses; changing
     * one side alone would misalign every later read.
     */
    protected Ret(Parcel in) {
        ret = in.readLong();
        msg = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(ret);
        dest.writeString(msg);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Ret> CREATOR = new Creator<Ret>() {
        @Override
        public Ret createFromParcel(Parcel in) {
            return new Ret(in);
        }

        @Override
        public Ret[] newArray(int size) {
            return new Ret[size];
        }
    };
}
