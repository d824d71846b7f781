/*
 * Parcelable record of the message being replied to, made of six strings written and read in one
 * fixed order. CREATOR and the Parcel constructor mirror writeToParcel field by field, so a new
 * field must go at the same place in both.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The message a reply answers (a body's "rmsg"): its id, kind, text and sender.
 */
public class Rmsg implements Parcelable {

    public String msgid;
    public String type;
    public String v;
    public String scid;
    public String suid;
    public String sname;

    public Rmsg() {
    }

    protected Rmsg(Parcel in) {
        // Reads msgid, type, v, scid, suid and sname in exactly the order writeToParcel emits
        // them. Since all six are strings, a swap would silently exchange values.
        msgid = in.readString();
        type = in.readString();
        v = in.readString();
        scid = in.readString();
        suid = in.readString();
        sname = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgid);
        dest.writeString(type);
        dest.writeString(v);
        dest.writeString(scid);
        dest.writeString(suid);
        dest.writeString(sname);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Rmsg> CREATOR = new Creator<Rmsg>() {
        @Override
        public Rmsg createFromParcel(Parcel in) {
            return new Rmsg(in);
        }

        @Override
        public Rmsg[] newArray(int size) {
            return new Rmsg[size];
        }
    };
}
