/*
 * Holds the parsed check-in state reply as a Parcelable list of per-user entries. Each entry pairs
 * one user with an int state.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.app.imlib.model.User;

import java.util.List;

/** Reply of kOPGetCheckInState: {"datas":[{"user":{"cid","uid"},"state":int}]}, the check-in state of each user asked for. */
public class GetAttendStateResult implements Parcelable {

    /**
     * One element per entry of the reply's datas array, in reply order.
     */
    public List<AttendState> datas;

    /** One user's check-in state. */
    public static class AttendState {
        public User user;
        public int state;
    }

    public GetAttendStateResult() {
    }

    protected GetAttendStateResult(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GetAttendStateResult> CREATOR = new Creator<GetAttendStateResult>() {
        @Override
        public GetAttendStateResult createFromParcel(Parcel in) {
            return new GetAttendStateResult(in);
        }

        @Override
        public GetAttendStateResult[] newArray(int size) {
            return new GetAttendStateResult[size];
        }
    };
}
