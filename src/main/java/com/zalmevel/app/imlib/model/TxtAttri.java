/*
 * Parcelable style of a text range, made of three flags, a string and an int.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Attributes of a text range (bold, italic, underline, colour, size).
 */
public class TxtAttri implements Parcelable {

    public boolean b;
    public boolean i;
    public boolean u;
    public String c;
    public int s;

    public TxtAttri() {
    }

    protected TxtAttri(Parcel in) {
        // Each flag travels as one byte, with 1 for true and 0 for false, and any nonzero byte
        // reads back as true. The flags go in the order b, i, u, before c and s, matching
        // writeToParcel.
        b = in.readByte() != 0;
        i = in.readByte() != 0;
        u = in.readByte() != 0;
        c = in.readString();
        s = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(b ? (byte) 1 : (byte) 0);
        dest.writeByte(i ? (byte) 1 : (byte) 0);
        dest.writeByte(u ? (byte) 1 : (byte) 0);
        dest.writeString(c);
        dest.writeInt(s);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TxtAttri> CREATOR = new Creator<TxtAttri>() {
        @Override
        public TxtAttri createFromParcel(Parcel in) {
            return new TxtAttri(in);
        }

        @Override
        public TxtAttri[] newArray(int size) {
            return new TxtAttri[size];
        }
    };
}
