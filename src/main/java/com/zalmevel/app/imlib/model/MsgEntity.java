/*
 * Holds a single name string nm behind a getter and carries it across Parcel boundaries.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entity named in a system message.
 */
public class MsgEntity implements Parcelable {

    private String nm;

    public MsgEntity() {
    }

    public String getNm() {
        return nm;
    }

    /**
     * One string in, one string out; a null nm survives the round trip as null.
     */
    protected MsgEntity(Parcel in) {
        nm = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nm);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MsgEntity> CREATOR = new Creator<MsgEntity>() {
        @Override
        public MsgEntity createFromParcel(Parcel in) {
            return new MsgEntity(in);
        }

        @Override
        public MsgEntity[] newArray(int size) {
            return new MsgEntity[size];
        }
    };
}
