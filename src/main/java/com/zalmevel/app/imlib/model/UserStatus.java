/*
 * Parcelable presence record holding the user and a list of device entries, both read-only through
 * getters.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Presence of a user as the engine reports it.
 */
public class UserStatus implements Parcelable {

    private User user;
    private List<DevInfo> dev_infos;

    public UserStatus() {
    }

    public User getUser() {
        return user;
    }

    public List<DevInfo> getDev_infos() {
        return dev_infos;
    }

    protected UserStatus(Parcel in) {
        user = in.readParcelable(User.class.getClassLoader());
        // readArrayList rebuilds the list written by writeList, resolving each element's class
        // through the DevInfo class loader. The user is read first because writeToParcel writes it
        // first, and a null list written there reads back as null.
        dev_infos = in.readArrayList(DevInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        dest.writeList(dev_infos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserStatus> CREATOR = new Creator<UserStatus>() {
        @Override
        public UserStatus createFromParcel(Parcel in) {
            return new UserStatus(in);
        }

        @Override
        public UserStatus[] newArray(int size) {
            return new UserStatus[size];
        }
    };
}
