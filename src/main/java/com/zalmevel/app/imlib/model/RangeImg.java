/*
 * Holds a draft image's local path and media id behind getters and parcels the two strings.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image inside a rich-text draft: local path and media id.
 */
public class RangeImg implements Parcelable {

    private String path;
    private String mediaid;

    public RangeImg() {
    }

    public String getPath() {
        return path;
    }

    public String getMediaid() {
        return mediaid;
    }

    /**
     * path is read before mediaid, as writeToParcel writes them; either may be null.
     */
    protected RangeImg(Parcel in) {
        path = in.readString();
        mediaid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(mediaid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RangeImg> CREATOR = new Creator<RangeImg>() {
        @Override
        public RangeImg createFromParcel(Parcel in) {
            return new RangeImg(in);
        }

        @Override
        public RangeImg[] newArray(int size) {
            return new RangeImg[size];
        }
    };
}
