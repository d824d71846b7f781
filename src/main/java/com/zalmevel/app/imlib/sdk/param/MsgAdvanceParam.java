package com.zalmevel.app.imlib.sdk.param;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The message search across chats (kOPMsgAdvSearch): the text the messages must hold. Sent as
 * Gson JSON, so the field name is the engine's key.
 */
public class MsgAdvanceParam implements Parcelable {

    private String keyword;

    public MsgAdvanceParam() {
    }

    public MsgAdvanceParam(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    protected MsgAdvanceParam(Parcel in) {
        keyword = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(keyword);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MsgAdvanceParam> CREATOR = new Creator<MsgAdvanceParam>() {
        @Override
        public MsgAdvanceParam createFromParcel(Parcel in) {
            return new MsgAdvanceParam(in);
        }

        @Override
        public MsgAdvanceParam[] newArray(int size) {
            return new MsgAdvanceParam[size];
        }
    };
}
