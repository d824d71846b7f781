/*
 * Carries only an identity id string in a public field and parcels it as a single string.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group identity (role) that members can hold.
 */
public class IdentityInfo implements Parcelable {

    public String id;

    public IdentityInfo() {
    }

    protected IdentityInfo(Parcel in) {
        // readString returns null when a null id was written, so the id can be absent after a
        // round trip just as before it.
        id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IdentityInfo> CREATOR = new Creator<IdentityInfo>() {
        @Override
        public IdentityInfo createFromParcel(Parcel in) {
            return new IdentityInfo(in);
        }

        @Override
        public IdentityInfo[] newArray(int size) {
            return new IdentityInfo[size];
        }
    };
}
