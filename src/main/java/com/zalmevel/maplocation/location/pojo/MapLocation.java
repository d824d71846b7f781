/*
 * Copies the latitude, longitude and mock-provider flag out of a platform Location into an
 * immutable value.
 */
package com.zalmevel.maplocation.location.pojo;

import android.location.Location;
import android.os.Build;

/**
 * A location fix as the map module reports it.
 */
public class MapLocation {

    private final double latitude;
    private final double longitude;
    private final boolean mock;

    public MapLocation(Location location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        // isFromMockProvider exists only from API 18, so on older devices mock is always false.
        this.mock = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && location.isFromMockProvider();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isMock() {
        return mock;
    }
}
