/*
 * Wraps a list of UserIdentity entries for a reply and parcels it as one generic list.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply listing users' group identities.
 */
public class UserIdentityInfoResult implements Parcelable {

    public List<UserIdentity> datas;

    public UserIdentityInfoResult() {
    }

    protected UserIdentityInfoResult(Parcel in) {
        // Each entry is rebuilt through UserIdentity's CREATOR, found via its class loader; a null
        // datas list is read back as null.
        datas = in.readArrayList(UserIdentity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each entry goes through writeValue, which writes its class name and then calls its
        // writeToParcel.
        dest.writeList(datas);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserIdentityInfoResult> CREATOR = new Creator<UserIdentityInfoResult>() {
        @Override
        public UserIdentityInfoResult createFromParcel(Parcel in) {
            return new UserIdentityInfoResult(in);
        }

        @Override
        public UserIdentityInfoResult[] newArray(int size) {
            return new UserIdentityInfoResult[size];
        }
    };
}
