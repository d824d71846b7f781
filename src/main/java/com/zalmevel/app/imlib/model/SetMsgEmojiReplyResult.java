/*
 * Carries the result of setting an emoji reply on one message: a Ret status, the message source,
 * the message id, an int type, the emoji string and an int is_emoji value. It is passed between
 * components as a Parcelable and is created only from a Parcel, through readFromParcel.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.app.imlib.callback.result.Ret;

public class SetMsgEmojiReplyResult implements Parcelable {

    private Ret ret;
    private EmojiReplyMsgSource source;
    private long msgid;
    private int type;
    private String emoji;
    private int is_emoji;

    /**
     * Delegates to readFromParcel, so the layout is decoded in one place.
     */
    protected SetMsgEmojiReplyResult(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<SetMsgEmojiReplyResult> CREATOR = new Creator<SetMsgEmojiReplyResult>() {
        @Override
        public SetMsgEmojiReplyResult createFromParcel(Parcel in) {
            return new SetMsgEmojiReplyResult(in);
        }

        @Override
        public SetMsgEmojiReplyResult[] newArray(int size) {
            return new SetMsgEmojiReplyResult[size];
        }
    };

    public void readFromParcel(Parcel source) {
        this.ret = source.readParcelable(Ret.class.getClassLoader());
        this.source = source.readParcelable(EmojiReplyMsgSource.class.getClassLoader());
        this.msgid = source.readLong();
        // type, emoji and is_emoji follow msgid in this exact order. A reordering on only one side
        // raises no error but hands back shifted values.
        this.type = source.readInt();
        this.emoji = source.readString();
        this.is_emoji = source.readInt();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this write order identical to readFromParcel: ret, source, msgid, type, emoji,
        // is_emoji.
        dest.writeParcelable(this.ret, flags);
        dest.writeParcelable(this.source, flags);
        dest.writeLong(this.msgid);
        dest.writeInt(this.type);
        dest.writeString(this.emoji);
        dest.writeInt(this.is_emoji);
    }

    public Ret getRet() {
        return ret;
    }

    public void setRet(Ret ret) {
        this.ret = ret;
    }

    public EmojiReplyMsgSource getSource() {
        return source;
    }

    public void setSource(EmojiReplyMsgSource source) {
        this.source = source;
    }

    public long getMsgid() {
        return msgid;
    }

    public void setMsgid(long msgid) {
        this.msgid = msgid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getEmoji() {
        return emoji;
    }

    public void setEmoji(String emoji) {
        this.emoji = emoji;
    }

    public int getIs_emoji() {
        return is_emoji;
    }

    public void setIs_emoji(int is_emoji) {
        this.is_emoji = is_emoji;
    }

    /**
     * Returns the same instance as the static CREATOR field.
     */
    public static Creator<SetMsgEmojiReplyResult> getCREATOR() {
        return CREATOR;
    }
}
