/*
 * Wraps a list of RepeatMsgUserInfo entries behind a getter and copies it through a parcel as one
 * untyped list.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RepeatMsgResult implements Parcelable {

    private List<RepeatMsgUserInfo> user_info;

    public RepeatMsgResult() {
    }

    public List<RepeatMsgUserInfo> getUser_info() {
        return user_info;
    }

    protected RepeatMsgResult(Parcel in) {
        // readArrayList rebuilds each entry through Parcel.readValue with RepeatMsgUserInfo's
        // loader, which finds its CREATOR because each element was written with its class name. A
        // null list stays null.
        user_info = in.readArrayList(RepeatMsgUserInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(user_info);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RepeatMsgResult> CREATOR = new Creator<RepeatMsgResult>() {
        @Override
        public RepeatMsgResult createFromParcel(Parcel in) {
            return new RepeatMsgResult(in);
        }

        @Override
        public RepeatMsgResult[] newArray(int size) {
            return new RepeatMsgResult[size];
        }
    };
}
