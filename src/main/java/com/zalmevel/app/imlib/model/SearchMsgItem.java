package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchMsgItem implements Parcelable {

    public SearchMsgItem() {
    }

    protected SearchMsgItem(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchMsgItem> CREATOR = new Creator<SearchMsgItem>() {
        @Override
        public SearchMsgItem createFromParcel(Parcel in) {
            return new SearchMsgItem(in);
        }

        @Override
        public SearchMsgItem[] newArray(int size) {
            return new SearchMsgItem[size];
        }
    };
}
