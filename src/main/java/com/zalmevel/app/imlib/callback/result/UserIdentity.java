/*
 * Pairs a SimpleUser with that user's identity ids and identity items, and parcels the three in a
 * fixed order: the user as a nested Parcelable, then two generic lists.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The group identities of a user (ids, and the resolved identity items).
 */
public class UserIdentity implements Parcelable {

    public SimpleUser user;
    public List<String> ids;
    public List<IdentityItem> identityInfos;

    public UserIdentity() {
    }

    protected UserIdentity(Parcel in) {
        // SimpleUser's class loader lets readParcelable locate its CREATOR; a null user comes back
        // as null.
        user = in.readParcelable(SimpleUser.class.getClassLoader());
        ids = in.readArrayList(String.class.getClassLoader());
        // Each IdentityItem is resolved through its class loader, and both lists come back as
        // ArrayLists whatever list type was written.
        identityInfos = in.readArrayList(IdentityItem.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(user, flags);
        dest.writeList(ids);
        dest.writeList(identityInfos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserIdentity> CREATOR = new Creator<UserIdentity>() {
        @Override
        public UserIdentity createFromParcel(Parcel in) {
            return new UserIdentity(in);
        }

        @Override
        public UserIdentity[] newArray(int size) {
            return new UserIdentity[size];
        }
    };
}
