/*
 * Holds a public list of IMSession results and parcels it as one typed list, with nothing before
 * or after it.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.app.imlib.model.IMSession;

import java.util.List;

/** Reply of the advanced conversation search (kOPSearchAdvance): {"datas":[IMSession]}. */
public class RawSearchAdvanceSessionResult implements Parcelable {

    public List<IMSession> datas;

    public RawSearchAdvanceSessionResult() {
    }

    protected RawSearchAdvanceSessionResult(Parcel in) {
        // createTypedArrayList uses IMSession.CREATOR directly and pairs with writeTypedList, so
        // no class name is stored per element. A null list is written as length -1 and read back
        // as null, and a null element also stays null.
        datas = in.createTypedArrayList(IMSession.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(datas);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RawSearchAdvanceSessionResult> CREATOR = new Creator<RawSearchAdvanceSessionResult>() {
        @Override
        public RawSearchAdvanceSessionResult createFromParcel(Parcel in) {
            return new RawSearchAdvanceSessionResult(in);
        }

        @Override
        public RawSearchAdvanceSessionResult[] newArray(int size) {
            return new RawSearchAdvanceSessionResult[size];
        }
    };
}
