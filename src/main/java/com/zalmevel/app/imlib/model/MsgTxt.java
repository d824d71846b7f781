/*
 * Holds the text value v, a list of Aus mentions, a TxtAttri, a string-to-string map kvs and a
 * string-to-Skv map skv, and parcels them in that order, nesting attr with writeParcelable and
 * sending the list and maps through Parcel's generic value coding.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Text part of a message body: text v, @-mentions aus, text attributes, key-value templates.
 */
public class MsgTxt implements Parcelable {

    private String v;
    private List<Aus> aus;
    private TxtAttri attr;
    private Map<String,String> kvs;
    private Map<String,Skv> skv;

    public MsgTxt() {
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    public List<Aus> getAus() {
        return aus;
    }

    public void setAus(List<Aus> aus) {
        this.aus = aus;
    }

    public TxtAttri getAttr() {
        return attr;
    }

    public Map<String,String> getKvs() {
        return kvs;
    }

    public Map<String,Skv> getSkv() {
        return skv;
    }

    /**
     * Sets only v; aus, attr, kvs and skv stay null.
     */
    public MsgTxt(String v) {
        this.v = v;
    }

    protected MsgTxt(Parcel in) {
        v = in.readString();
        // readArrayList returns an ArrayList whatever list type was written, and uses Aus's loader
        // to find element classes; the elements must be of a type Parcel's generic value coding
        // can write.
        aus = in.readArrayList(Aus.class.getClassLoader());
        attr = in.readParcelable(TxtAttri.class.getClassLoader());
        // kvs and skv are read with MsgTxt's loader, in the same order writeMap wrote them; skv
        // values must be Skv objects that Parcel can rebuild through that loader.
        kvs = in.readHashMap(MsgTxt.class.getClassLoader());
        skv = in.readHashMap(MsgTxt.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(v);
        // Order here is v, aus, attr, kvs, skv, and the Parcel constructor must read in exactly
        // this order.
        dest.writeList(aus);
        dest.writeParcelable(attr, flags);
        dest.writeMap(kvs);
        dest.writeMap(skv);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MsgTxt> CREATOR = new Creator<MsgTxt>() {
        @Override
        public MsgTxt createFromParcel(Parcel in) {
            return new MsgTxt(in);
        }

        @Override
        public MsgTxt[] newArray(int size) {
            return new MsgTxt[size];
        }
    };
}
