/*
 * Parcels a single int, the trigger count, held in a public field; it is 0 when nothing sets it.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extra settings of a chat instruction: unread count that triggers it.
 */
public class InstructionsDataExt implements Parcelable {

    public int triggerNum;

    public InstructionsDataExt() {
    }

    protected InstructionsDataExt(Parcel in) {
        // This is the only value in the parcel for this type, so reading and writing stay aligned
        // as long as both touch exactly this one int.
        triggerNum = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(triggerNum);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InstructionsDataExt> CREATOR = new Creator<InstructionsDataExt>() {
        @Override
        public InstructionsDataExt createFromParcel(Parcel in) {
            return new InstructionsDataExt(in);
        }

        @Override
        public InstructionsDataExt[] newArray(int size) {
            return new InstructionsDataExt[size];
        }
    };
}
