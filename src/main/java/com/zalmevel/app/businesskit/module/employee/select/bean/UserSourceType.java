/*
 * Stores the user sources as bit flags in one int and writes that int to a Parcel as it is.
 * Instances come only from getAllUser or from a parcel.
 */
package com.zalmevel.app.businesskit.module.employee.select.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where the user picker takes its users from: the own organisation, external contacts, or both.
 */
public class UserSourceType implements Parcelable {
    /**
     * Each source is a separate bit, so the flags can be combined with OR: 1 is inner and 2 is
     * external.
     */
    public static final int SOURCE_INNER = 1;
    public static final int SOURCE_EXTERNAL = 1 << 1;

    private final int sources;

    private UserSourceType(int sources) {
        this.sources = sources;
    }

    /** Users of the own organisation and external contacts. */
    public static UserSourceType getAllUser() {
        return new UserSourceType(SOURCE_INNER | SOURCE_EXTERNAL);
    }

    public boolean contains(int source) {
        // Returns true only if every bit of the argument is set. For example, getAllUser holds 3:
        // contains(SOURCE_EXTERNAL) gives 3&2=2, which is true, and contains(3) gives 3&3=3, which
        // is also true.
        return (sources & source) == source;
    }

    protected UserSourceType(Parcel in) {
        sources = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sources);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserSourceType> CREATOR = new Creator<UserSourceType>() {
        @Override
        public UserSourceType createFromParcel(Parcel in) {
            return new UserSourceType(in);
        }

        @Override
        public UserSourceType[] newArray(int size) {
            return new UserSourceType[size];
        }
    };
}
