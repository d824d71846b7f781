/*
 * Holds a group tag's text, colour string and integer kind as public fields and moves them across
 * Android Parcel boundaries, with CREATOR rebuilding an instance through the Parcel constructor.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tag shown beside a group: text, colour and kind.
 */
public class GroupTag implements Parcelable {

    public String content;
    public String color;
    public int type;

    public GroupTag() {
    }

    /**
     * Reads content, color, then type, the same order writeToParcel writes them; if either side is
     * reordered, the values land in the wrong fields or the int read hits string data.
     */
    protected GroupTag(Parcel in) {
        content = in.readString();
        color = in.readString();
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(color);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GroupTag> CREATOR = new Creator<GroupTag>() {
        @Override
        public GroupTag createFromParcel(Parcel in) {
            return new GroupTag(in);
        }

        @Override
        public GroupTag[] newArray(int size) {
            return new GroupTag[size];
        }
    };
}
