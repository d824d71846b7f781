package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EmojiList implements Parcelable {

    public EmojiList() {
    }

    protected EmojiList(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EmojiList> CREATOR = new Creator<EmojiList>() {
        @Override
        public EmojiList createFromParcel(Parcel in) {
            return new EmojiList(in);
        }

        @Override
        public EmojiList[] newArray(int size) {
            return new EmojiList[size];
        }
    };
}
