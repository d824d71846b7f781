package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EmojiReplyMsgSource implements Parcelable {

    public EmojiReplyMsgSource() {
    }

    protected EmojiReplyMsgSource(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EmojiReplyMsgSource> CREATOR = new Creator<EmojiReplyMsgSource>() {
        @Override
        public EmojiReplyMsgSource createFromParcel(Parcel in) {
            return new EmojiReplyMsgSource(in);
        }

        @Override
        public EmojiReplyMsgSource[] newArray(int size) {
            return new EmojiReplyMsgSource[size];
        }
    };
}
