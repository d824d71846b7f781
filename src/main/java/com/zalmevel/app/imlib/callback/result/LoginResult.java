package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.app.imlib.model.User;

public class LoginResult implements Parcelable {

    /** The logged-in IM user. */
    public User user;
    public String name;
    public String sys_id;
    /** Token that opens secret chats when no per-chat token is known. */
    public String auth_token;
    /** Non-zero: another device of this user is logged in (login warning). */
    public int warning;
    /** 1: the IM server creates the sessions of third-party systems. */
    public int im_third_session;
    /** Function switches of the organisation (FunctionSwitchOnOff bits). */
    public long func_onoff;
    /** 1: messages may open the bundled H5 pages. */
    public int msg_h5 = 1;

    public LoginResult() {
    }

    protected LoginResult(Parcel in) {
        user = in.readParcelable(User.class.getClassLoader());
        name = in.readString();
        sys_id = in.readString();
        auth_token = in.readString();
        warning = in.readInt();
        im_third_session = in.readInt();
        func_onoff = in.readLong();
        msg_h5 = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        dest.writeString(name);
        dest.writeString(sys_id);
        dest.writeString(auth_token);
        dest.writeInt(warning);
        dest.writeInt(im_third_session);
        dest.writeLong(func_onoff);
        dest.writeInt(msg_h5);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LoginResult> CREATOR = new Creator<LoginResult>() {
        @Override
        public LoginResult createFromParcel(Parcel in) {
            return new LoginResult(in);
        }

        @Override
        public LoginResult[] newArray(int size) {
            return new LoginResult[size];
        }
    };
}
