/*
 * Immutable coordinate, independent of any SDK. It converts to AMap, Baidu and Tencent LatLng,
 * converts back from Baidu and Tencent, and can travel through a Parcel. Every conversion copies
 * the two numbers unchanged; no datum shift happens here, so the values must already be in the
 * target map's coordinate system.
 */
package com.zalmevel.maplocation.map.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A coordinate independent of the map SDK, converted to and from each SDK's own type.
 */
public class LatLng implements Parcelable {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * The read order must match writeToParcel: latitude, then longitude.
     */
    protected LatLng(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    public com.amap.api.maps.model.LatLng toAMapLatLng() {
        return new com.amap.api.maps.model.LatLng(latitude, longitude);
    }

    public com.baidu.mapapi.model.LatLng toBdMapLatLng() {
        return new com.baidu.mapapi.model.LatLng(latitude, longitude);
    }

    public com.tencent.tencentmap.mapsdk.maps.model.LatLng toTxMapLatLng() {
        return new com.tencent.tencentmap.mapsdk.maps.model.LatLng(latitude, longitude);
    }

    /**
     * A null input gives null rather than throwing, and the same holds for the Baidu variant.
     */
    public static LatLng transformTxMapLatLng(com.tencent.tencentmap.mapsdk.maps.model.LatLng latLng) {
        return latLng == null ? null : new LatLng(latLng.latitude, latLng.longitude);
    }

    public static LatLng transformBdMapLatLng(com.baidu.mapapi.model.LatLng latLng) {
        return latLng == null ? null : new LatLng(latLng.latitude, latLng.longitude);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<LatLng> CREATOR = new Creator<LatLng>() {
        @Override
        public LatLng createFromParcel(Parcel in) {
            return new LatLng(in);
        }

        @Override
        public LatLng[] newArray(int size) {
            return new LatLng[size];
        }
    };

    @Override
    public String toString() {
        return "LatLng{" + latitude + "," + longitude + "}";
    }
}
