/*
 * Parcelable type with no fields; both parcel methods are empty, so unparceling yields a fresh
 * instance and consumes no bytes from the parcel.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

public class IdentityItem implements Parcelable {

    public IdentityItem() {
    }

    /**
     * Must stay in step with writeToParcel: any field added has to be written and read in the same
     * order in both.
     */
    protected IdentityItem(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IdentityItem> CREATOR = new Creator<IdentityItem>() {
        @Override
        public IdentityItem createFromParcel(Parcel in) {
            return new IdentityItem(in);
        }

        @Override
        public IdentityItem[] newArray(int size) {
            return new IdentityItem[size];
        }
    };
}
