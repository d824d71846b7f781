/*
 * Parcelable holder of a per-receiver read-state list plus read and unread totals, so it can
 * travel through a Parcel. writeToParcel and the Parcel constructor handle the list, then
 * read_count, then unread_count; CREATOR rebuilds instances from that stream.
 */
package com.zalmevel.app.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Receivers of a group message split by read state, with the totals.
 */
public class ReadStatusDetail implements Parcelable {

    /**
     * Written with writeList and read back with the ReadStatus class loader, so each element
     * carries its own type tag in the stream.
     */
    public List<ReadStatus> datas;
    /**
     * The totals are stored as given and not derived from datas, so they can disagree with the
     * list's contents.
     */
    public int read_count;
    public int unread_count;

    public ReadStatusDetail() {
    }

    protected ReadStatusDetail(Parcel in) {
        datas = in.readArrayList(ReadStatus.class.getClassLoader());
        read_count = in.readInt();
        unread_count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(datas);
        dest.writeInt(read_count);
        dest.writeInt(unread_count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReadStatusDetail> CREATOR = new Creator<ReadStatusDetail>() {
        @Override
        public ReadStatusDetail createFromParcel(Parcel in) {
            return new ReadStatusDetail(in);
        }

        @Override
        public ReadStatusDetail[] newArray(int size) {
            return new ReadStatusDetail[size];
        }
    };
}
