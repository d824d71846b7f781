/*
 * Holds the matching IMSession list of a conversation search in a public field and copies it
 * through a parcel as a single typed list.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.app.imlib.model.IMSession;

import java.util.List;

/** Reply of the conversation search (kOPSearchSession): {"datas":[IMSession]}. */
public class RawSearchSessionResult implements Parcelable {

    public List<IMSession> datas;

    public RawSearchSessionResult() {
    }

    protected RawSearchSessionResult(Parcel in) {
        datas = in.createTypedArrayList(IMSession.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes the size and then each element without its class name, which is
        // why the constructor can rebuild them with IMSession.CREATOR. A null list is written as
        // size -1.
        dest.writeTypedList(datas);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RawSearchSessionResult> CREATOR = new Creator<RawSearchSessionResult>() {
        @Override
        public RawSearchSessionResult createFromParcel(Parcel in) {
            return new RawSearchSessionResult(in);
        }

        @Override
        public RawSearchSessionResult[] newArray(int size) {
            return new RawSearchSessionResult[size];
        }
    };
}
