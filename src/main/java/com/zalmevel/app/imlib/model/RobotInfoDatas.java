/*
 * Parcelable record of one robot: an int status, a long flag mask and a name, written and read in
 * that order.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A robot's state (1 active) and feature flags.
 */
public class RobotInfoDatas implements Parcelable {

    public int status;
    public long flag_mask;
    public String name;

    public RobotInfoDatas() {
    }

    protected RobotInfoDatas(Parcel in) {
        status = in.readInt();
        // flag_mask is a long, so it is paired with writeLong; reading it with readInt would shift
        // the name and every later value.
        flag_mask = in.readLong();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeLong(flag_mask);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RobotInfoDatas> CREATOR = new Creator<RobotInfoDatas>() {
        @Override
        public RobotInfoDatas createFromParcel(Parcel in) {
            return new RobotInfoDatas(in);
        }

        @Override
        public RobotInfoDatas[] newArray(int size) {
            return new RobotInfoDatas[size];
        }
    };
}
