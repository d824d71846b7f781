/*
 * Immutable coordinate pair that can travel in Intents and Bundles as a Parcelable. The parcel
 * holds latitude then longitude as two doubles, and the Parcel constructor reads them back in that
 * same order.
 */
package com.zalmevel.app.googlelocation.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A WGS-84 coordinate, as the Google map uses.
 */
public class GoogleLatLng implements Parcelable {

    public final double latitude;
    public final double longitude;

    public GoogleLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Reads in the order writeToParcel writes; changing one side alone would swap or garble the
     * values.
     */
    protected GoogleLatLng(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GoogleLatLng> CREATOR = new Creator<GoogleLatLng>() {
        @Override
        public GoogleLatLng createFromParcel(Parcel in) {
            return new GoogleLatLng(in);
        }

        @Override
        public GoogleLatLng[] newArray(int size) {
            return new GoogleLatLng[size];
        }
    };
}
