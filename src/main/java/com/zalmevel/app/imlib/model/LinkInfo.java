package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LinkInfo implements Parcelable {

    public LinkInfo() {
    }

    protected LinkInfo(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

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
