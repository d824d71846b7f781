/*
 * Holds a public map from string keys to ExtendSKV values and parcels it as a generic map.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Dynamic part of a system message format: key-value items by key.
 */
public class MsgExtendInfo implements Parcelable {

    public Map<String,ExtendSKV> skv;

    public MsgExtendInfo() {
    }

    protected MsgExtendInfo(Parcel in) {
        // readHashMap rebuilds a HashMap with this class's loader used to find value classes;
        // writeMap and readHashMap go through Parcel's generic value coding, so every key and
        // value must be of a type Parcel can write.
        skv = in.readHashMap(MsgExtendInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(skv);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MsgExtendInfo> CREATOR = new Creator<MsgExtendInfo>() {
        @Override
        public MsgExtendInfo createFromParcel(Parcel in) {
            return new MsgExtendInfo(in);
        }

        @Override
        public MsgExtendInfo[] newArray(int size) {
            return new MsgExtendInfo[size];
        }
    };
}
