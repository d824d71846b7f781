/*
 * Holds four strings for a video or voice part, with setters for id, src and v, and parcels them
 * in a fixed order; MsgDataValue uses this type for both its video and media slots.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Video/voice part of a message body.
 */
public class MsgVideo implements Parcelable {

    private String id;
    private String src;
    /**
     * d has a getter and no setter, so it is filled only from an outside source or a parcel.
     */
    private String d;
    private String v;

    public MsgVideo() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getD() {
        return d;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    /**
     * Reads id, src, d, v, matching writeToParcel; all four are strings, so a mismatch in order
     * would silently swap values.
     */
    protected MsgVideo(Parcel in) {
        id = in.readString();
        src = in.readString();
        d = in.readString();
        v = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(src);
        dest.writeString(d);
        dest.writeString(v);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MsgVideo> CREATOR = new Creator<MsgVideo>() {
        @Override
        public MsgVideo createFromParcel(Parcel in) {
            return new MsgVideo(in);
        }

        @Override
        public MsgVideo[] newArray(int size) {
            return new MsgVideo[size];
        }
    };
}
