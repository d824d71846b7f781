/*
 * Parcelable key type with no fields; parcelling writes no bytes, and CREATOR hands back a new
 * blank instance.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

public class UserConfigKey implements Parcelable {

    public UserConfigKey() {
    }

    /**
     * Must stay in step with writeToParcel, which also touches nothing; a field added to one side
     * alone would shift the reads.
     */
    protected UserConfigKey(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserConfigKey> CREATOR = new Creator<UserConfigKey>() {
        @Override
        public UserConfigKey createFromParcel(Parcel in) {
            return new UserConfigKey(in);
        }

        @Override
        public UserConfigKey[] newArray(int size) {
            return new UserConfigKey[size];
        }
    };
}
