/*
 * Carries an emoji-reply result for one message id: a Ret status, the message source, the caller's
 * own emoji and an emoji list, passed between components as a Parcelable. Instances are created
 * only through the Parcel constructor, which delegates to readFromParcel, so that method's order
 * must match writeToParcel.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.app.imlib.callback.result.Ret;

public class MsgEmojiReplyByPageData implements Parcelable {

    private Ret ret;
    private EmojiReplyMsgSource source;
    private long msgid;
    private SelfEmoji self_emoji;
    private EmojiList list;

    /**
     * Delegates to readFromParcel, so the parcel layout is read in one place only.
     */
    protected MsgEmojiReplyByPageData(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<MsgEmojiReplyByPageData> CREATOR = new Creator<MsgEmojiReplyByPageData>() {
        @Override
        public MsgEmojiReplyByPageData createFromParcel(Parcel in) {
            return new MsgEmojiReplyByPageData(in);
        }

        @Override
        public MsgEmojiReplyByPageData[] newArray(int size) {
            return new MsgEmojiReplyByPageData[size];
        }
    };

    public void readFromParcel(Parcel source) {
        this.ret = source.readParcelable(Ret.class.getClassLoader());
        this.source = source.readParcelable(EmojiReplyMsgSource.class.getClassLoader());
        // msgid is a raw long between parcelable values. Moving it on only one side misaligns
        // every later read without raising an error.
        this.msgid = source.readLong();
        this.self_emoji = source.readParcelable(SelfEmoji.class.getClassLoader());
        this.list = source.readParcelable(EmojiList.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.ret, flags);
        dest.writeParcelable(this.source, flags);
        dest.writeLong(this.msgid);
        dest.writeParcelable(this.self_emoji, flags);
        dest.writeParcelable(this.list, flags);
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

    public SelfEmoji getSelf_emoji() {
        return self_emoji;
    }

    public void setSelf_emoji(SelfEmoji self_emoji) {
        this.self_emoji = self_emoji;
    }

    public EmojiList getList() {
        return list;
    }

    public void setList(EmojiList list) {
        this.list = list;
    }

    /**
     * Returns the same instance as the static CREATOR field.
     */
    public static Creator<MsgEmojiReplyByPageData> getCREATOR() {
        return CREATOR;
    }
}
