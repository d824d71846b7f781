/*
 * Pairs a text string with an optional TxtAttri and parcels the string first and the nested
 * attributes after it.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A text range inside a rich-text draft with its attributes.
 */
public class RangeTxt implements Parcelable {

    private String txt;
    /**
     * Null when built through the single-string constructor, and written as a null marker in that
     * case.
     */
    private TxtAttri attri;

    public RangeTxt() {
    }

    /** Plain text without attributes. */
    public RangeTxt(String txt) {
        this.txt = txt;
    }

    public String getTxt() {
        return txt;
    }

    public TxtAttri getAttri() {
        return attri;
    }

    /**
     * readParcelable needs TxtAttri's loader to find the nested class; the order txt then attri
     * matches writeToParcel.
     */
    protected RangeTxt(Parcel in) {
        txt = in.readString();
        attri = in.readParcelable(TxtAttri.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(txt);
        dest.writeParcelable(attri, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RangeTxt> CREATOR = new Creator<RangeTxt>() {
        @Override
        public RangeTxt createFromParcel(Parcel in) {
            return new RangeTxt(in);
        }

        @Override
        public RangeTxt[] newArray(int size) {
            return new RangeTxt[size];
        }
    };
}
