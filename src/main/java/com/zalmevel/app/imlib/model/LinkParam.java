/*
 * Holds four preview strings behind getters only, so values arrive through the no-argument
 * constructor plus another source or through a Parcel; LinkInfo's constructor copies them out one
 * to one.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The page preview the server attaches to a message with a link (body key "linkParam"): the
 * address it recognised, the page's title, description and picture.
 */
public class LinkParam implements Parcelable {

    /**
     * All four fields may be null; nothing here checks or defaults them.
     */
    private String url;
    private String title;
    private String description;
    private String image;

    public LinkParam() {
    }

    /**
     * Restores the strings in the order url, title, description, image, the same order
     * writeToParcel uses, and a parcel written before a field was added or removed would misalign.
     */
    protected LinkParam(Parcel in) {
        url = in.readString();
        title = in.readString();
        description = in.readString();
        image = in.readString();
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    /**
     * Writes each field as a plain string; describeContents returns 0 because no file descriptors
     * are written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LinkParam> CREATOR = new Creator<LinkParam>() {
        @Override
        public LinkParam createFromParcel(Parcel in) {
            return new LinkParam(in);
        }

        @Override
        public LinkParam[] newArray(int size) {
            return new LinkParam[size];
        }
    };
}
