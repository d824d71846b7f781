package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** The emoji replies of one message, as its bubble shows them. */
public class EmojiReplyData implements Parcelable {

    /** The emojis the login user has set on the message. */
    public List<String> self_emoji;
    /** Each emoji set on the message, with its count and users. */
    public List<EmojiList> list;

    public EmojiReplyData() {
    }

    protected EmojiReplyData(Parcel in) {
        self_emoji = in.createStringArrayList();
        list = in.createTypedArrayList(EmojiList.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(self_emoji);
        dest.writeTypedList(list);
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
