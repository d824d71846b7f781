/*
 * Parcelable record of a picked place: coordinate, name, address and an optional image path. The
 * image path is the only field that can be set after construction. The Parcel layout is latLng,
 * name, address, imagePath, written and read in that same order.
 */
package com.zalmevel.maplocation.map.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked place: its coordinate, name, address and an optional snapshot image of the map.
 */
public class LocationInfo implements Parcelable {

    /**
     * Written with writeParcelable, so a null coordinate survives the round trip.
     */
    private LatLng latLng;
    private String name;
    private String address;
    /**
     * Null until setImagePath is called; writeString and readString carry a null through
     * unchanged.
     */
    private String imagePath;

    public LocationInfo(LatLng latLng, String name, String address) {
        this.latLng = latLng;
        this.name = name;
        this.address = address;
    }

    protected LocationInfo(Parcel in) {
        // LatLng's class loader is passed so its CREATOR can be found when unparceling.
        latLng = in.readParcelable(LatLng.class.getClassLoader());
        name = in.readString();
        address = in.readString();
        imagePath = in.readString();
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(latLng, flags);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(imagePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocationInfo> CREATOR = new Creator<LocationInfo>() {
        @Override
        public LocationInfo createFromParcel(Parcel in) {
            return new LocationInfo(in);
        }

        @Override
        public LocationInfo[] newArray(int size) {
            return new LocationInfo[size];
        }
    };
}
