/*
 * Field-less Parcelable result: both parcel methods are empty, so passing one through a Binder or
 * Bundle conveys only that a result of this type exists.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

public class GetSdkInfoResult implements Parcelable {

    public GetSdkInfoResult() {
    }

    /**
     * Reads nothing, which matches writeToParcel writing nothing.
     */
    protected GetSdkInfoResult(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GetSdkInfoResult> CREATOR = new Creator<GetSdkInfoResult>() {
        @Override
        public GetSdkInfoResult createFromParcel(Parcel in) {
            return new GetSdkInfoResult(in);
        }

        @Override
        public GetSdkInfoResult[] newArray(int size) {
            return new GetSdkInfoResult[size];
        }
    };
}
