/*
 * Parcelable record tying a numeric message id to the list of emoji strings set on it.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SelfEmoji implements Parcelable {

    /**
     * Written with writeLong before the list, so the constructor reads it first.
     */
    public long msgid;
    /** The emojis the login user has set on the message. */
    public List<String> emojis;

    public SelfEmoji() {
    }

    protected SelfEmoji(Parcel in) {
        msgid = in.readLong();
        // createStringArrayList builds a new ArrayList from the stream and returns null when
        // writeStringList was given null.
        emojis = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(msgid);
        dest.writeStringList(emojis);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SelfEmoji> CREATOR = new Creator<SelfEmoji>() {
        @Override
        public SelfEmoji createFromParcel(Parcel in) {
            return new SelfEmoji(in);
        }

        @Override
        public SelfEmoji[] newArray(int size) {
            return new SelfEmoji[size];
        }
    };
}
