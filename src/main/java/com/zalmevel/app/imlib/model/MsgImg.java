/*
 * Holds an image part's source key and width and height, with only src settable, and parcels the
 * three strings in a fixed order.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Image part of a message body: source key and size (w, h as strings).
 */
public class MsgImg implements Parcelable {

    private String src;
    /**
     * Width and height are strings, so numeric use needs parsing by the caller and may meet null
     * or non-numeric text.
     */
    private String w;
    private String h;

    public MsgImg() {
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getW() {
        return w;
    }

    public String getH() {
        return h;
    }

    /**
     * Reads src, w, h to mirror writeToParcel; changing one order without the other misassigns the
     * values.
     */
    protected MsgImg(Parcel in) {
        src = in.readString();
        w = in.readString();
        h = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(src);
        dest.writeString(w);
        dest.writeString(h);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MsgImg> CREATOR = new Creator<MsgImg>() {
        @Override
        public MsgImg createFromParcel(Parcel in) {
            return new MsgImg(in);
        }

        @Override
        public MsgImg[] newArray(int size) {
            return new MsgImg[size];
        }
    };
}
