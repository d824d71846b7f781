/*
 * Pairs a title string tt with a nested MsgExtendInfo dyp and parcels the two in order, nesting
 * dyp through its own Parcelable code.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Format of a system message: title tt and dynamic data dyp.
 */
public class MsgFmt implements Parcelable {

    private String tt;
    private MsgExtendInfo dyp;

    public MsgFmt() {
    }

    public String getTt() {
        return tt;
    }

    public MsgExtendInfo getDyp() {
        return dyp;
    }

    protected MsgFmt(Parcel in) {
        tt = in.readString();
        // readParcelable uses MsgExtendInfo's loader to find the nested class; a null dyp written
        // as a null marker comes back as null.
        dyp = in.readParcelable(MsgExtendInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tt);
        dest.writeParcelable(dyp, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MsgFmt> CREATOR = new Creator<MsgFmt>() {
        @Override
        public MsgFmt createFromParcel(Parcel in) {
            return new MsgFmt(in);
        }

        @Override
        public MsgFmt[] newArray(int size) {
            return new MsgFmt[size];
        }
    };
}
