/*
 * Carries a send or receive outcome across processes through Android's Parcel, as three public
 * fields: a type, a failure code and a message. The Creator and the protected constructor both
 * hand the parcel to readFromParcel, so the field order there must stay matched with
 * writeToParcel.
 */
package com.zalmevel.app.imlib.callback.result;

import android.os.Parcel;
import android.os.Parcelable;

public class NotifyDataReceiveStatus implements Parcelable {

    public int type;
    public int failed_code; //send failed error code
    public String msg;

    @Override
    public int describeContents() {
        return 0;
    }

    public NotifyDataReceiveStatus() {
    }

    /**
     * Reads an int, an int and a String in the exact order writeToParcel writes them, because
     * Parcel stores values by position; reordering either side shifts every later value.
     */
    public void readFromParcel(Parcel in) {
        type = in.readInt();
        failed_code = in.readInt();
        msg = in.readString();
    }

    public static final Creator<NotifyDataReceiveStatus> CREATOR = new Creator<NotifyDataReceiveStatus>() {
        @Override
        public NotifyDataReceiveStatus createFromParcel(Parcel source) {
            return new NotifyDataReceiveStatus(source);
        }

        @Override
        public NotifyDataReceiveStatus[] newArray(int size) {
            return new NotifyDataReceiveStatus[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(failed_code);
        dest.writeString(msg);
    }

    protected NotifyDataReceiveStatus(Parcel in) {
        readFromParcel(in);
    }
}
