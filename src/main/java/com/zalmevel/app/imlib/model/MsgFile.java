/*
 * Holds a file part's five string fields, with setters for id, src and dt only, and parcels them
 * in a fixed order.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * File part of a message body: file id, source key, name, size, document type.
 */
public class MsgFile implements Parcelable {

    private String id;
    private String src;
    private String nm;
    /**
     * Size is kept as a string, not a number, so any parsing is left to callers.
     */
    private String s;
    private String dt;

    public MsgFile() {
    }

    public String getId() {
        return id;
    }

    /**
     * id, src and dt have setters while nm and s can only arrive from an outside source or a
     * parcel.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getNm() {
        return nm;
    }

    public String getS() {
        return s;
    }

    public String getDt() {
        return dt;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }

    /**
     * Reads id, src, nm, s, dt, the order writeToParcel writes them; all are strings, so a swap
     * between fields would go unnoticed rather than fail.
     */
    protected MsgFile(Parcel in) {
        id = in.readString();
        src = in.readString();
        nm = in.readString();
        s = in.readString();
        dt = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(src);
        dest.writeString(nm);
        dest.writeString(s);
        dest.writeString(dt);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MsgFile> CREATOR = new Creator<MsgFile>() {
        @Override
        public MsgFile createFromParcel(Parcel in) {
            return new MsgFile(in);
        }

        @Override
        public MsgFile[] newArray(int size) {
            return new MsgFile[size];
        }
    };
}
