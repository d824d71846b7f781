package com.zalmevel.app.util.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Deep copies of Parcelable objects, made by writing them to a Parcel and reading them back.
 */
public class ParcelUtil {

    private ParcelUtil() {
    }

    /** A deep copy, or null for null. */
    public static Parcelable copy(Parcelable source) {
        if (source == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(source, 0);
            parcel.setDataPosition(0);
            return parcel.readParcelable(source.getClass().getClassLoader());
        } finally {
            parcel.recycle();
        }
    }
}
