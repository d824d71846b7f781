/*
 * Read-only record of one device session, carried through an Android Parcel. It is written and
 * read in the order dev, status, logintime, imei.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One logged-in device of a user: device type, online status, login time (s), device id.
 */
public class DevInfo implements Parcelable {

    private int dev;
    private int status;
    /**
     * Held as a long; the class comment gives it in seconds, so APIs that take milliseconds need
     * it multiplied by 1000.
     */
    private long logintime;
    private String imei;

    public DevInfo() {
    }

    public int getDev() {
        return dev;
    }

    public int getStatus() {
        return status;
    }

    public long getLogintime() {
        return logintime;
    }

    public String getImei() {
        return imei;
    }

    protected DevInfo(Parcel in) {
        dev = in.readInt();
        status = in.readInt();
        // Written with writeLong and read with readLong. Switching either side to int would
        // misalign the imei read after it.
        logintime = in.readLong();
        imei = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dev);
        dest.writeInt(status);
        dest.writeLong(logintime);
        dest.writeString(imei);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DevInfo> CREATOR = new Creator<DevInfo>() {
        @Override
        public DevInfo createFromParcel(Parcel in) {
            return new DevInfo(in);
        }

        @Override
        public DevInfo[] newArray(int size) {
            return new DevInfo[size];
        }
    };
}
