/*
 * Parcelable type with no state; a round trip through a Parcel writes and reads zero bytes of
 * content and yields a fresh empty instance via CREATOR.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MenuParam implements Parcelable {

    public MenuParam() {
    }

    protected MenuParam(Parcel in) {

    }

    /**
     * Writes nothing, which the Parcel constructor matches by reading nothing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MenuParam> CREATOR = new Creator<MenuParam>() {
        @Override
        public MenuParam createFromParcel(Parcel in) {
            return new MenuParam(in);
        }

        @Override
        public MenuParam[] newArray(int size) {
            return new MenuParam[size];
        }
    };
}
