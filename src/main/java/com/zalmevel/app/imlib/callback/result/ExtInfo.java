package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Extra data of a group or session: topic/entity status, related entity and source.
 */
public class ExtInfo implements Parcelable {

    public int status;
    public String entity_info;
    public String source;

    public ExtInfo() {
    }

    protected ExtInfo(Parcel in) {
        status = in.readInt();
        entity_info = in.readString();
        source = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(entity_info);
        dest.writeString(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExtInfo> CREATOR = new Creator<ExtInfo>() {
        @Override
        public ExtInfo createFromParcel(Parcel in) {
            return new ExtInfo(in);
        }

        @Override
        public ExtInfo[] newArray(int size) {
            return new ExtInfo[size];
        }
    };
}
