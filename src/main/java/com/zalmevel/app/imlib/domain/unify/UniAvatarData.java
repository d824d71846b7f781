/*
 * Carries an avatar as a picture path, a name to show and a colour through an Android Parcel, with
 * public fields and no checks on their values.
 */
package com.zalmevel.app.imlib.domain.unify;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Avatar in the shape handed to web pages: picture path, or name on colour.
 */
public class UniAvatarData implements Parcelable {

    public String path;
    public String showName;
    public int showColor;

    public UniAvatarData() {
    }

    /**
     * Reads path, showName, then showColor, the same order writeToParcel writes them. A Parcel
     * stores no field names, so changing the order in one method without the other shifts every
     * later read.
     */
    protected UniAvatarData(Parcel in) {
        path = in.readString();
        showName = in.readString();
        showColor = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(showName);
        dest.writeInt(showColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UniAvatarData> CREATOR = new Creator<UniAvatarData>() {
        @Override
        public UniAvatarData createFromParcel(Parcel in) {
            return new UniAvatarData(in);
        }

        @Override
        public UniAvatarData[] newArray(int size) {
            return new UniAvatarData[size];
        }
    };
}
