/*
 * Carries an operation type, a User and a message text in public fields, parceled in that order as
 * int, Parcelable and string.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.app.imlib.model.User;

/**
 * Notice of a strong-remind message: op_type 0 remind, 1 cancel; msg holds the remind body.
 */
public class NotifySendStrongRemindMsgResult implements Parcelable {

    public int op_type;
    public User user;
    public String msg;

    public NotifySendStrongRemindMsgResult() {
    }

    protected NotifySendStrongRemindMsgResult(Parcel in) {
        op_type = in.readInt();
        // user may be null on both sides, since writeParcelable writes a null marker that
        // readParcelable turns back into null. The User class loader lets it find User's CREATOR.
        user = in.readParcelable(User.class.getClassLoader());
        msg = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(op_type);
        dest.writeParcelable(user, flags);
        // msg is written last and read last; reordering any write without the matching read would
        // shift every later field.
        dest.writeString(msg);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotifySendStrongRemindMsgResult> CREATOR = new Creator<NotifySendStrongRemindMsgResult>() {
        @Override
        public NotifySendStrongRemindMsgResult createFromParcel(Parcel in) {
            return new NotifySendStrongRemindMsgResult(in);
        }

        @Override
        public NotifySendStrongRemindMsgResult[] newArray(int size) {
            return new NotifySendStrongRemindMsgResult[size];
        }
    };
}
