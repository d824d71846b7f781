/*
 * Holds a list of IMSession entries behind a getter. The only code here that sets it is the Parcel
 * constructor, which reads the list that writeToParcel wrote.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.app.imlib.model.IMSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Notice that home sessions changed: the changed sessions.
 */
public class NotifyASyncHomeSessionResult implements Parcelable {

    private List<IMSession> datas;

    public NotifyASyncHomeSessionResult() {
    }

    public List<IMSession> getDatas() {
        return datas;
    }

    protected NotifyASyncHomeSessionResult(Parcel in) {
        // The list is read with readArrayList rather than as a typed list. Each IMSession element
        // goes through Parcel.writeValue and is rebuilt with IMSession's class loader, and a null
        // list stays null.
        datas = in.readArrayList(IMSession.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(datas);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotifyASyncHomeSessionResult> CREATOR = new Creator<NotifyASyncHomeSessionResult>() {
        @Override
        public NotifyASyncHomeSessionResult createFromParcel(Parcel in) {
            return new NotifyASyncHomeSessionResult(in);
        }

        @Override
        public NotifyASyncHomeSessionResult[] newArray(int size) {
            return new NotifyASyncHomeSessionResult[size];
        }
    };
}
