/*
 * Holds the outcome of sending a message, the cli_msgid and ser_msgid pair plus msgtime, and moves
 * it across a Parcel with the fields in a fixed order.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

public class SendMsgResult implements Parcelable {

    public String cli_msgid;
    public String ser_msgid;
    /** Server time of the message, seconds. */
    public long msgtime;

    public SendMsgResult() {
    }

    /**
     * Reads two strings and then a long, matching writeToParcel; either id may be null, since
     * writeString and readString carry null through.
     */
    protected SendMsgResult(Parcel in) {
        cli_msgid = in.readString();
        ser_msgid = in.readString();
        msgtime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cli_msgid);
        dest.writeString(ser_msgid);
        dest.writeLong(msgtime);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SendMsgResult> CREATOR = new Creator<SendMsgResult>() {
        @Override
        public SendMsgResult createFromParcel(Parcel in) {
            return new SendMsgResult(in);
        }

        @Override
        public SendMsgResult[] newArray(int size) {
            return new SendMsgResult[size];
        }
    };
}
