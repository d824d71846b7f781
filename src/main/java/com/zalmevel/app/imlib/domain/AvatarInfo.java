/*
 * Holds what an avatar view needs, an optional picture Uri plus a name and an int color, and
 * parcels the three in a fixed order.
 */
package com.zalmevel.app.imlib.domain;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What an avatar shows: the picture (uri), or the name on a background colour.
 */
public class AvatarInfo implements Parcelable {

    public Uri avatar;
    public String name;
    public int color;

    public AvatarInfo() {
    }

    protected AvatarInfo(Parcel in) {
        // Uri is itself Parcelable, so it is nested with writeParcelable; a null avatar is written
        // as a null marker and read back as null.
        avatar = in.readParcelable(Uri.class.getClassLoader());
        name = in.readString();
        // Reads color last, matching writeToParcel.
        color = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(avatar, flags);
        dest.writeString(name);
        dest.writeInt(color);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AvatarInfo> CREATOR = new Creator<AvatarInfo>() {
        @Override
        public AvatarInfo createFromParcel(Parcel in) {
            return new AvatarInfo(in);
        }

        @Override
        public AvatarInfo[] newArray(int size) {
            return new AvatarInfo[size];
        }
    };
}
