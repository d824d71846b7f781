package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LinkParam implements Parcelable {

    public LinkParam() {
    }

    protected LinkParam(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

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
