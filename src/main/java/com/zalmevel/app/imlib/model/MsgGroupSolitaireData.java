/*
 * Parcelable with no fields; writeToParcel and the Parcel constructor are both empty, so a round
 * trip restores an instance with no data.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MsgGroupSolitaireData implements Parcelable {

    public MsgGroupSolitaireData() {
    }

    protected MsgGroupSolitaireData(Parcel in) {

    }

    /**
     * No content is written, matching the empty Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MsgGroupSolitaireData> CREATOR = new Creator<MsgGroupSolitaireData>() {
        @Override
        public MsgGroupSolitaireData createFromParcel(Parcel in) {
            return new MsgGroupSolitaireData(in);
        }

        @Override
        public MsgGroupSolitaireData[] newArray(int size) {
            return new MsgGroupSolitaireData[size];
        }
    };
}
