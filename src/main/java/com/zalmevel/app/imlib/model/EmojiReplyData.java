package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EmojiReplyData implements Parcelable {

    public EmojiReplyData() {
    }

    protected EmojiReplyData(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EmojiReplyData> CREATOR = new Creator<EmojiReplyData>() {
        @Override
        public EmojiReplyData createFromParcel(Parcel in) {
            return new EmojiReplyData(in);
        }

        @Override
        public EmojiReplyData[] newArray(int size) {
            return new EmojiReplyData[size];
        }
    };
}
