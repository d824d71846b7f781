/*
 * Holds seven values, five strings then two ints, with getters and no setters. Fields are filled
 * only from a parcel, so an instance from the public constructor keeps null strings and zero ints.
 * The parcel constructor and writeToParcel must list the fields in the same order (src, nm, s,
 * ext, sysid, w, h), or values shift into the wrong fields.
 */
package com.zalmevel.app.imlib.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A related file/image of a notice message.
 */
public class RelatedItem implements Parcelable {

    private String src;
    private String nm;
    private String s;
    private String ext;
    private String sysid;
    private int w;
    private int h;

    public RelatedItem() {
    }

    public String getSrc() {
        return src;
    }

    public String getNm() {
        return nm;
    }

    public String getS() {
        return s;
    }

    public String getExt() {
        return ext;
    }

    public String getSysid() {
        return sysid;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }

    protected RelatedItem(Parcel in) {
        src = in.readString();
        nm = in.readString();
        s = in.readString();
        ext = in.readString();
        sysid = in.readString();
        // The two ints come last on both sides. Moving them on one side only would make readInt
        // consume string data.
        w = in.readInt();
        h = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(src);
        dest.writeString(nm);
        dest.writeString(s);
        dest.writeString(ext);
        dest.writeString(sysid);
        dest.writeInt(w);
        dest.writeInt(h);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RelatedItem> CREATOR = new Creator<RelatedItem>() {
        @Override
        public RelatedItem createFromParcel(Parcel in) {
            return new RelatedItem(in);
        }

        @Override
        public RelatedItem[] newArray(int size) {
            return new RelatedItem[size];
        }
    };
}
