/*
 * Plain record with public fields for a group id, name, avatar, two int values and an ExtInfo. It
 * is parceled as a long, two strings, two ints and a Parcelable, in a fixed order.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group related to a topic (topic group list entry).
 */
public class RelInfoData implements Parcelable {

    public long group_id;
    public String name;
    public String avatar;
    public int mask;
    public int on_off;
    public ExtInfo ext;

    public RelInfoData() {
    }

    protected RelInfoData(Parcel in) {
        group_id = in.readLong();
        name = in.readString();
        avatar = in.readString();
        mask = in.readInt();
        on_off = in.readInt();
        // Read last because writeToParcel writes it last. writeParcelable stores ExtInfo's class
        // name, the ExtInfo class loader is used to find its CREATOR, and null is kept as null.
        ext = in.readParcelable(ExtInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(group_id);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeInt(mask);
        dest.writeInt(on_off);
        dest.writeParcelable(ext, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RelInfoData> CREATOR = new Creator<RelInfoData>() {
        @Override
        public RelInfoData createFromParcel(Parcel in) {
            return new RelInfoData(in);
        }

        @Override
        public RelInfoData[] newArray(int size) {
            return new RelInfoData[size];
        }
    };
}
