/*
 * Keeps a device's type, status, login time and id, and orders devices for display through
 * compareTo. It copies the four fields through a Parcel in one fixed order.
 */
package com.zalmevel.app.imlib.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A logged-in device of a user: type, online status (1 online), login time (ms), device id.
 */
public class UiDeviceInfo implements Comparable<UiDeviceInfo>, Parcelable {

    private int deviceType;
    private int loginStatus;
    /**
     * Has a setter but no getter, so outside this class it is read only through compareTo and the
     * Parcel.
     */
    private long loginTime;
    private String imei;

    public UiDeviceInfo() {
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    /** Online devices first, then the most recent login first. */
    @Override
    public int compareTo(UiDeviceInfo other) {
        // Only status 1 counts as online; 0 or any other value is treated as offline.
        boolean online = loginStatus == 1;
        boolean otherOnline = other.loginStatus == 1;
        if (online != otherOnline) {
            return online ? -1 : 1;
        }
        // The arguments are swapped to sort descending. With this login at 100 and the other at
        // 200, Long.compare(200, 100) returns 1, so the device that logged in at 200 sorts first.
        // Long.compare also avoids the overflow that subtracting two longs could cause.
        return Long.compare(other.loginTime, loginTime);
    }

    protected UiDeviceInfo(Parcel in) {
        deviceType = in.readInt();
        loginStatus = in.readInt();
        loginTime = in.readLong();
        imei = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(deviceType);
        dest.writeInt(loginStatus);
        dest.writeLong(loginTime);
        dest.writeString(imei);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UiDeviceInfo> CREATOR = new Creator<UiDeviceInfo>() {
        @Override
        public UiDeviceInfo createFromParcel(Parcel in) {
            return new UiDeviceInfo(in);
        }

        @Override
        public UiDeviceInfo[] newArray(int size) {
            return new UiDeviceInfo[size];
        }
    };
}
