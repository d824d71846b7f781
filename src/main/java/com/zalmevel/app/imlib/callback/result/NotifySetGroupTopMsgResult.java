/*
 * Parcelable notice type with no fields: writeToParcel writes nothing and the Parcel constructor
 * reads nothing, so only the object's type crosses the parcel.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

public class NotifySetGroupTopMsgResult implements Parcelable {

    public NotifySetGroupTopMsgResult() {
    }

    protected NotifySetGroupTopMsgResult(Parcel in) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The public static CREATOR lets Parcel and Bundle code build instances; each one it builds is
     * empty.
     */
    public static final Creator<NotifySetGroupTopMsgResult> CREATOR = new Creator<NotifySetGroupTopMsgResult>() {
        @Override
        public NotifySetGroupTopMsgResult createFromParcel(Parcel in) {
            return new NotifySetGroupTopMsgResult(in);
        }

        @Override
        public NotifySetGroupTopMsgResult[] newArray(int size) {
            return new NotifySetGroupTopMsgResult[size];
        }
    };
}
