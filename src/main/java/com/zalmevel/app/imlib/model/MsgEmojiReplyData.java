/*
 * Carries emoji-reply results covering several messages: a Ret status, the message source, a list
 * of message ids, and lists of SelfEmoji and EmojiList entries. It can be filled through setters
 * after the no-arg constructor, or rebuilt from a Parcel through readFromParcel, whose read order
 * must match writeToParcel.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.app.imlib.callback.result.Ret;

import java.util.List;

public class MsgEmojiReplyData implements Parcelable {

    private Ret ret;
    private EmojiReplyMsgSource source;
    /**
     * Boxed Long ids, set and read only through getMsgids and setMsgids. This field is not part of
     * the parcel layout.
     */
    private List<Long> msgids;
    private List<SelfEmoji>self_emoji;
    private List<EmojiList> list;

    public MsgEmojiReplyData() {
    }

    protected MsgEmojiReplyData(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel source) {
        this.ret = source.readParcelable(Ret.class.getClassLoader());
        this.source = source.readParcelable(EmojiReplyMsgSource.class.getClassLoader());
        // createTypedArrayList rebuilds each element with the element type's CREATOR. It returns
        // an ArrayList, or null when writeTypedList was given null.
        this.self_emoji = source.createTypedArrayList(SelfEmoji.CREATOR);
        this.list = source.createTypedArrayList(EmojiList.CREATOR);
    }

    public static final Creator<MsgEmojiReplyData> CREATOR = new Creator<MsgEmojiReplyData>() {
        @Override
        public MsgEmojiReplyData createFromParcel(Parcel in) {
            return new MsgEmojiReplyData(in);
        }

        @Override
        public MsgEmojiReplyData[] newArray(int size) {
            return new MsgEmojiReplyData[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.ret, flags);
        dest.writeParcelable(this.source, flags);
        // The two lists are written as typed lists after the two parcelables, self_emoji first.
        // Swapping them on only one side would make readers build elements of the wrong type.
        dest.writeTypedList(this.self_emoji);
        dest.writeTypedList(this.list);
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

    public List<Long> getMsgids() {
        return msgids;
    }

    public void setMsgids(List<Long> msgids) {
        this.msgids = msgids;
    }

    public List<SelfEmoji> getSelf_emoji() {
        return self_emoji;
    }

    public void setSelf_emoji(List<SelfEmoji> self_emoji) {
        this.self_emoji = self_emoji;
    }

    public List<EmojiList> getList() {
        return list;
    }

    public void setList(List<EmojiList> list) {
        this.list = list;
    }
}
