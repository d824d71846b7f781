/*
 * Holds a message link's address, title, description and picture as public fields, either copied
 * from a LinkParam or restored from a Parcel.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The link preview of a message as the link bubble shows it (title, description, picture of the
 * linked page), taken from the body's {@link LinkParam}.
 */
public class LinkInfo implements Parcelable {

    public String url;
    public String title;
    public String description;
    public String image;

    public LinkInfo() {
    }

    /**
     * Copies the four getters one to one, so the result is a snapshot and later changes to param
     * do not reach it; param must not be null or the first getter call throws.
     */
    public LinkInfo(LinkParam param) {
        url = param.getUrl();
        title = param.getTitle();
        description = param.getDescription();
        image = param.getImage();
    }

    /**
     * Field order url, title, description, image must match writeToParcel exactly.
     */
    protected LinkInfo(Parcel in) {
        url = in.readString();
        title = in.readString();
        description = in.readString();
        image = in.readString();
    }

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

    public static final Creator<LinkInfo> CREATOR = new Creator<LinkInfo>() {
        @Override
        public LinkInfo createFromParcel(Parcel in) {
            return new LinkInfo(in);
        }

        @Override
        public LinkInfo[] newArray(int size) {
            return new LinkInfo[size];
        }
    };
}
