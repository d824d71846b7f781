/*
 * Immutable place that GoogleFragment builds from a fix and returns under EXTRA_RESULT; being
 * Parcelable lets it reach an activity result or a Bundle. Its parcel nests a GoogleLatLng ahead
 * of the two strings.
 */
package com.zalmevel.app.googlelocation.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place picked on the Google map: coordinate, name and address.
 */
public class GoogleLocationInfo implements Parcelable {

    private final GoogleLatLng latLng;
    private final String name;
    private final String address;

    public GoogleLocationInfo(GoogleLatLng latLng, String name, String address) {
        this.latLng = latLng;
        this.name = name;
        this.address = address;
    }

    protected GoogleLocationInfo(Parcel in) {
        // The order must match writeToParcel: coordinate, name, address. GoogleLatLng's class
        // loader is passed so the nested Parcelable can be rebuilt.
        latLng = in.readParcelable(GoogleLatLng.class.getClassLoader());
        name = in.readString();
        address = in.readString();
    }

    public GoogleLatLng getLatLng() {
        return latLng;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags are passed on so the nested coordinate is written under the same conditions.
        dest.writeParcelable(latLng, flags);
        dest.writeString(name);
        dest.writeString(address);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GoogleLocationInfo> CREATOR = new Creator<GoogleLocationInfo>() {
        @Override
        public GoogleLocationInfo createFromParcel(Parcel in) {
            return new GoogleLocationInfo(in);
        }

        @Override
        public GoogleLocationInfo[] newArray(int size) {
            return new GoogleLocationInfo[size];
        }
    };
}
