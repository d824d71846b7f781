/*
 * One piece of a rich-text draft, carried through an Android Parcel. Both ranges are written as
 * nested parcelables, rTxt first and then rImg.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One piece of a rich-text draft: a text range or an image range.
 */
public class FullRichTxt implements Parcelable {

    public RangeTxt rTxt;
    public RangeImg rImg;

    public FullRichTxt() {
    }

    protected FullRichTxt(Parcel in) {
        // writeParcelable writes a null marker for a missing range, so whichever range is not set
        // reads back as null. The read order must match the write order.
        rTxt = in.readParcelable(RangeTxt.class.getClassLoader());
        rImg = in.readParcelable(RangeImg.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(rTxt, flags);
        dest.writeParcelable(rImg, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FullRichTxt> CREATOR = new Creator<FullRichTxt>() {
        @Override
        public FullRichTxt createFromParcel(Parcel in) {
            return new FullRichTxt(in);
        }

        @Override
        public FullRichTxt[] newArray(int size) {
            return new FullRichTxt[size];
        }
    };
}
