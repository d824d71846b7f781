/*
 * Parcelable result that holds no data. Both parcel directions are empty, so an instance
 * round-trips as a fresh empty object.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

public class CorpConfig implements Parcelable {

    public CorpConfig() {
    }

    protected CorpConfig(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Parcel reads to create instances and arrays of this type.
     */
    public static final Creator<CorpConfig> CREATOR = new Creator<CorpConfig>() {
        @Override
        public CorpConfig createFromParcel(Parcel in) {
            return new CorpConfig(in);
        }

        @Override
        public CorpConfig[] newArray(int size) {
            return new CorpConfig[size];
        }
    };
}
