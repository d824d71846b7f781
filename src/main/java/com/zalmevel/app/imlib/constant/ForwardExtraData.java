/*
 * Carries one forwarding option as a Parcelable: whether to show where a forwarded message came
 * from.
 */
package com.zalmevel.app.imlib.constant;

import android.os.Parcel;
import android.os.Parcelable;

public class ForwardExtraData implements Parcelable {

    public boolean isShowForwardSource;

    public ForwardExtraData() {
    }

    protected ForwardExtraData(Parcel in) {
        // Any non-zero byte reads as true, so the 1 or 0 written below round-trips exactly.
        this.isShowForwardSource = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is stored as one byte, 1 for true and 0 for false, which matches the check
        // in the Parcel constructor.
        dest.writeByte((byte) (this.isShowForwardSource ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ForwardExtraData> CREATOR =
            new Creator<ForwardExtraData>() {
                @Override
                public ForwardExtraData createFromParcel(Parcel in) {
                    return new ForwardExtraData(in);
                }

                @Override
                public ForwardExtraData[] newArray(int size) {
                    return new ForwardExtraData[size];
                }
            };
}
