/*
 * Pairs a User with the list of devices that user is logged in on, and passes both through a
 * Parcel, user first and then the list.
 */
package com.zalmevel.app.imlib.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.app.imlib.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * A user with the devices on which the user is logged in.
 */
public class UiUserStatus implements Parcelable {

    private User user;
    private List<UiDeviceInfo> deviceInfoList;

    public UiUserStatus() {
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<UiDeviceInfo> getDeviceInfoList() {
        // Returns the stored list itself, not a copy, so callers that sort or edit it change this
        // object's list.
        return deviceInfoList;
    }

    public void setDeviceInfoList(List<UiDeviceInfo> deviceInfoList) {
        this.deviceInfoList = deviceInfoList;
    }

    protected UiUserStatus(Parcel in) {
        user = in.readParcelable(User.class.getClassLoader());
        // readArrayList rebuilds each element with UiDeviceInfo's class loader. The result is a
        // new ArrayList, or null if null was written.
        deviceInfoList = in.readArrayList(UiDeviceInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        dest.writeList(deviceInfoList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UiUserStatus> CREATOR = new Creator<UiUserStatus>() {
        @Override
        public UiUserStatus createFromParcel(Parcel in) {
            return new UiUserStatus(in);
        }

        @Override
        public UiUserStatus[] newArray(int size) {
            return new UiUserStatus[size];
        }
    };
}
