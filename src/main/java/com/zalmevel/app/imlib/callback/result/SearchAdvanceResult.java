/*
 * Parcelable for an advanced-search reply that holds no fields, so a parcelled instance writes
 * nothing and comes back as a fresh empty object.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchAdvanceResult implements Parcelable {

    public SearchAdvanceResult() {
    }

    protected SearchAdvanceResult(Parcel in) {

    }

    /**
     * Writes no bytes, and the Parcel constructor reads none; any field added later needs matching
     * steps on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchAdvanceResult> CREATOR = new Creator<SearchAdvanceResult>() {
        @Override
        public SearchAdvanceResult createFromParcel(Parcel in) {
            return new SearchAdvanceResult(in);
        }

        @Override
        public SearchAdvanceResult[] newArray(int size) {
            return new SearchAdvanceResult[size];
        }
    };
}
