/*
 * Read-only record of a User, a UserInfo and an int count, exposed through getters and filled in
 * this file only by the Parcel constructor.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.app.imlib.domain.UserInfo;
import com.zalmevel.app.imlib.model.User;

/**
 * A user who repeated (+1) a message, with how often.
 */
public class RepeatMsgUserInfo implements Parcelable {

    private User user;
    private UserInfo userInfo;
    private int count;

    public RepeatMsgUserInfo() {
    }

    public User getUser() {
        return user;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public int getCount() {
        return count;
    }

    protected RepeatMsgUserInfo(Parcel in) {
        // Both objects go through writeParcelable, so each may be null on either side. The two
        // reads must stay in the order user then userInfo, each with its own class's loader, and
        // the count follows them.
        user = in.readParcelable(User.class.getClassLoader());
        userInfo = in.readParcelable(UserInfo.class.getClassLoader());
        count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        dest.writeParcelable(userInfo, flags);
        // An unset count parcels as 0, the int default.
        dest.writeInt(count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RepeatMsgUserInfo> CREATOR = new Creator<RepeatMsgUserInfo>() {
        @Override
        public RepeatMsgUserInfo createFromParcel(Parcel in) {
            return new RepeatMsgUserInfo(in);
        }

        @Override
        public RepeatMsgUserInfo[] newArray(int size) {
            return new RepeatMsgUserInfo[size];
        }
    };
}
