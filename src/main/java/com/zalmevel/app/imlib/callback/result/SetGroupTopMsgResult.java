/*
 * Wraps the Ret status of a pin or unpin request so it can travel in a Parcel, nesting Ret's own
 * parcel form inside.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of pinning/unpinning a group message.
 */
public class SetGroupTopMsgResult implements Parcelable {

    private Ret ret;

    public SetGroupTopMsgResult() {
    }

    public Ret getRet() {
        return ret;
    }

    protected SetGroupTopMsgResult(Parcel in) {
        // Ret's class loader lets readParcelable find Ret's CREATOR; a null ret written by
        // writeParcelable comes back as null.
        ret = in.readParcelable(Ret.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(ret, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SetGroupTopMsgResult> CREATOR = new Creator<SetGroupTopMsgResult>() {
        @Override
        public SetGroupTopMsgResult createFromParcel(Parcel in) {
            return new SetGroupTopMsgResult(in);
        }

        @Override
        public SetGroupTopMsgResult[] newArray(int size) {
            return new SetGroupTopMsgResult[size];
        }
    };
}
