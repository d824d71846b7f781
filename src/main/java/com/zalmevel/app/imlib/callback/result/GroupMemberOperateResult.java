/*
 * Parcelable result with no fields; writeToParcel and the Parcel constructor are both empty, so a
 * copy made through a parcel cannot be told apart from a new instance.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupMemberOperateResult implements Parcelable {

    public GroupMemberOperateResult() {
    }

    protected GroupMemberOperateResult(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the public static field Android looks up to unparcel this type; it adds no data
     * handling of its own.
     */
    public static final Creator<GroupMemberOperateResult> CREATOR = new Creator<GroupMemberOperateResult>() {
        @Override
        public GroupMemberOperateResult createFromParcel(Parcel in) {
            return new GroupMemberOperateResult(in);
        }

        @Override
        public GroupMemberOperateResult[] newArray(int size) {
            return new GroupMemberOperateResult[size];
        }
    };
}
