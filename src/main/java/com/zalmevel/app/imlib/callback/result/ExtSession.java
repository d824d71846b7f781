/*
 * Parcelable that names the session a session-ext notice refers to. It is copied across a Parcel
 * field by field as an int, a User, a long and a string.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.app.imlib.model.User;

/**
 * Which session a session-ext notice is about: session type, peer user or group, session id.
 */
public class ExtSession implements Parcelable {

    public int session_type;
    public User user;
    public long group_id;
    public String session_id;

    public ExtSession() {
    }

    /**
     * Must read in exactly the order writeToParcel writes. Reordering one side alone would shift
     * every later field.
     */
    protected ExtSession(Parcel in) {
        session_type = in.readInt();
        // User's class loader lets the parcel find User's CREATOR. A null user written by
        // writeParcelable reads back as null.
        user = in.readParcelable(User.class.getClassLoader());
        group_id = in.readLong();
        session_id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(session_type);
        dest.writeParcelable(user, flags);
        dest.writeLong(group_id);
        dest.writeString(session_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExtSession> CREATOR = new Creator<ExtSession>() {
        @Override
        public ExtSession createFromParcel(Parcel in) {
            return new ExtSession(in);
        }

        @Override
        public ExtSession[] newArray(int size) {
            return new ExtSession[size];
        }
    };
}
