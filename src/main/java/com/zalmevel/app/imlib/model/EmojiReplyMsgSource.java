/*
 * Names the chat that a message with emoji replies belongs to. The public fields are carried
 * through an Android Parcel in the order session_type, cid, uid, group_id.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EmojiReplyMsgSource implements Parcelable {

    /** The chat of the message, as a session: session_type with the peer (cid, uid) or group_id. */
    public int session_type;
    public String cid;
    public String uid;
    /**
     * The message mapper treats any non-null source as a sign that the message has emoji replies,
     * whatever these fields hold.
     */
    public long group_id;

    public EmojiReplyMsgSource() {
    }

    protected EmojiReplyMsgSource(Parcel in) {
        session_type = in.readInt();
        cid = in.readString();
        uid = in.readString();
        group_id = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(session_type);
        dest.writeString(cid);
        dest.writeString(uid);
        dest.writeLong(group_id);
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
