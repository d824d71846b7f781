/*
 * Records one @-mention as an AtTarget with an int start and end, and parcels them in that order.
 */
package com.zalmevel.app.imlib.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An @-mention found in a message text: its target and position.
 */
public class AtLink implements Parcelable {

    public AtTarget atTarget;
    public int start;
    public int end;

    public AtLink() {
    }

    protected AtLink(Parcel in) {
        // AtTarget's class loader lets readParcelable find its CREATOR; the two ints follow in the
        // order writeToParcel wrote them.
        atTarget = in.readParcelable(AtTarget.class.getClassLoader());
        start = in.readInt();
        end = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null atTarget is written as a null marker and read back as null.
        dest.writeParcelable(atTarget, flags);
        dest.writeInt(start);
        dest.writeInt(end);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AtLink> CREATOR = new Creator<AtLink>() {
        @Override
        public AtLink createFromParcel(Parcel in) {
            return new AtLink(in);
        }

        @Override
        public AtLink[] newArray(int size) {
            return new AtLink[size];
        }
    };
}
