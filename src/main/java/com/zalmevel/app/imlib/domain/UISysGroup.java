/*
 * Holds the settings of one system-notice group, mostly int flags and strings, and copies them
 * into and out of a Parcel. The Parcel constructor and writeToParcel must list the twenty-one
 * fields in the same order. A Parcel stores no field names, so one mismatch shifts every later
 * value.
 */
package com.zalmevel.app.imlib.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A system-notice group as the conversation list shows it (note the field spelled descrbe).
 */
public class UISysGroup implements Parcelable {

    public long id;
    public String name;
    public String avatar;
    public int type;
    /**
     * Written with writeList and read back with readArrayList, so the list is rebuilt as an
     * ArrayList, and a null list stays null.
     */
    public List<Integer> typesIds;
    public int clear;
    public int ignore;
    public int remind;
    public int top;
    public int enable;
    public String link;
    public int action;
    public int order;
    public int hideSender;
    public int defmark;
    public String mark;
    public int jumpAll;
    public String sshow;
    public int subscript;
    public String id18nDesc;
    public String descrbe;

    public UISysGroup() {
    }

    protected UISysGroup(Parcel in) {
        id = in.readLong();
        name = in.readString();
        avatar = in.readString();
        type = in.readInt();
        typesIds = in.readArrayList(Integer.class.getClassLoader());
        clear = in.readInt();
        ignore = in.readInt();
        remind = in.readInt();
        top = in.readInt();
        enable = in.readInt();
        link = in.readString();
        action = in.readInt();
        order = in.readInt();
        hideSender = in.readInt();
        defmark = in.readInt();
        mark = in.readString();
        jumpAll = in.readInt();
        sshow = in.readString();
        subscript = in.readInt();
        id18nDesc = in.readString();
        descrbe = in.readString();
    }

    /**
     * Each write here must stay paired with the read at the same position in the Parcel
     * constructor. A new field has to be appended to both methods at the same place.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeInt(type);
        dest.writeList(typesIds);
        dest.writeInt(clear);
        dest.writeInt(ignore);
        dest.writeInt(remind);
        dest.writeInt(top);
        dest.writeInt(enable);
        dest.writeString(link);
        dest.writeInt(action);
        dest.writeInt(order);
        dest.writeInt(hideSender);
        dest.writeInt(defmark);
        dest.writeString(mark);
        dest.writeInt(jumpAll);
        dest.writeString(sshow);
        dest.writeInt(subscript);
        dest.writeString(id18nDesc);
        dest.writeString(descrbe);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the static field Android looks up to rebuild a UISysGroup from a Parcel and to
     * allocate arrays of them.
     */
    public static final Creator<UISysGroup> CREATOR = new Creator<UISysGroup>() {
        @Override
        public UISysGroup createFromParcel(Parcel in) {
            return new UISysGroup(in);
        }

        @Override
        public UISysGroup[] newArray(int size) {
            return new UISysGroup[size];
        }
    };
}
