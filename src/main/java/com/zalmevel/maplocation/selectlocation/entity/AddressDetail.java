/*
 * Immutable pickable place. MapBaseFragment sets name to the geocoder's feature name, or to the
 * address when that is empty, and stores latLng already converted to the map's coordinate system.
 */
package com.zalmevel.maplocation.selectlocation.entity;

import com.zalmevel.maplocation.map.model.LatLng;

/**
 * A place the user can pick: its name, address and coordinate.
 */
public class AddressDetail {

    private String name;
    private String address;
    private LatLng latLng;

    public AddressDetail(String name, String address, LatLng latLng) {
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
