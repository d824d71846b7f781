/*
 * Holds the public string fm and a string-keyed map of Skv values, parcelling the string first and
 * the map after it.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Sender-alias data of a message: fm "1" means the name is formatted from the skv map.
 */
public class MsgSaData implements Parcelable {

    public String fm;
    public Map<String,Skv> skv;

    public MsgSaData() {
    }

    protected MsgSaData(Parcel in) {
        fm = in.readString();
        // readHashMap uses this class's loader to find Skv; the map must come after fm, in the
        // same order writeToParcel writes them.
        skv = in.readHashMap(MsgSaData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fm);
        dest.writeMap(skv);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MsgSaData> CREATOR = new Creator<MsgSaData>() {
        @Override
        public MsgSaData createFromParcel(Parcel in) {
            return new MsgSaData(in);
        }

        @Override
        public MsgSaData[] newArray(int size) {
            return new MsgSaData[size];
        }
    };
}
