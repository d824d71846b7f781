/*
 * Parcelable wrapper around a single string id, exposed read-only through getId.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Task (ding) id attached to a message.
 */
public class TkId implements Parcelable {

    /**
     * Only the Parcel constructor sets this among the class's members, so an instance made with
     * the no-argument constructor returns null from getId.
     */
    private String id;

    public TkId() {
    }

    public String getId() {
        return id;
    }

    protected TkId(Parcel in) {
        id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TkId> CREATOR = new Creator<TkId>() {
        @Override
        public TkId createFromParcel(Parcel in) {
            return new TkId(in);
        }

        @Override
        public TkId[] newArray(int size) {
            return new TkId[size];
        }
    };
}
