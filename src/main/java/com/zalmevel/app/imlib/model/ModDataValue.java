/*
 * Parcelable with no fields: both the Parcel constructor and writeToParcel are empty, so CREATOR
 * only ever yields an instance equal in content to the default one.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ModDataValue implements Parcelable {

    public ModDataValue() {
    }

    protected ModDataValue(Parcel in) {

    }

    /**
     * Nothing is written; a field added here must be written and read in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ModDataValue> CREATOR = new Creator<ModDataValue>() {
        @Override
        public ModDataValue createFromParcel(Parcel in) {
            return new ModDataValue(in);
        }

        @Override
        public ModDataValue[] newArray(int size) {
            return new ModDataValue[size];
        }
    };
}
