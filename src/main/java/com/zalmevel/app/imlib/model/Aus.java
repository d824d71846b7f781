/*
 * Holds the five strings of an @-mention and carries them through an Android Parcel. writeToParcel
 * and the Parcel constructor use the same order, t, id, cid, nm, fd, and must stay in step because
 * a Parcel stores no field names.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An @-mention inside a text message: type t ("8" identity), user id/cid, nickname nm and display text fd.
 */
public class Aus implements Parcelable {

    /**
     * The message mapper copies this onto the type of the @-link target it builds for each
     * mention.
     */
    private String t;
    private String id;
    private String cid;
    private String nm;
    private String fd;

    public Aus() {
    }

    public String getT() {
        return t;
    }

    public String getId() {
        return id;
    }

    public String getCid() {
        return cid;
    }

    public String getNm() {
        return nm;
    }

    public String getFd() {
        return fd;
    }

    /**
     * Any of the strings may be null; writeString and readString keep a null as null.
     */
    protected Aus(Parcel in) {
        t = in.readString();
        id = in.readString();
        cid = in.readString();
        nm = in.readString();
        fd = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(t);
        dest.writeString(id);
        dest.writeString(cid);
        dest.writeString(nm);
        dest.writeString(fd);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Aus> CREATOR = new Creator<Aus>() {
        @Override
        public Aus createFromParcel(Parcel in) {
            return new Aus(in);
        }

        @Override
        public Aus[] newArray(int size) {
            return new Aus[size];
        }
    };
}
