/*
 * One emoji on a message, with its count and the users who set it, carried through an Android
 * Parcel. Its public fields are written in the order msgid, emoji, count, users.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class EmojiList implements Parcelable {

    public long msgid;
    public String emoji;
    public int count;
    /** Who set the emoji on the message. */
    public List<User> users;

    public EmojiList() {
    }

    protected EmojiList(Parcel in) {
        msgid = in.readLong();
        emoji = in.readString();
        count = in.readInt();
        // createTypedArrayList pairs with writeTypedList and builds each entry with User.CREATOR.
        // A null list written comes back as null.
        users = in.createTypedArrayList(User.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(msgid);
        dest.writeString(emoji);
        dest.writeInt(count);
        dest.writeTypedList(users);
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
