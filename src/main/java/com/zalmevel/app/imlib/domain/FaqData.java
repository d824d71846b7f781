/*
 * Has no fields. writeToParcel writes nothing and the parcel constructor reads nothing, so when
 * UIMessage.faqData is parcelled, only whether it was null survives.
 */
package com.zalmevel.app.imlib.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class FaqData implements Parcelable {

    public FaqData() {
    }

    protected FaqData(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FaqData> CREATOR = new Creator<FaqData>() {
        @Override
        public FaqData createFromParcel(Parcel in) {
            return new FaqData(in);
        }

        @Override
        public FaqData[] newArray(int size) {
            return new FaqData[size];
        }
    };
}
