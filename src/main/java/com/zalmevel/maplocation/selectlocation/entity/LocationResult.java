/*
 * Result handed to ISelectAdrListener.locationResult, created only through success or failure. A
 * failure has success false and null latLng, address and city. A success has a null errMsg.
 */
package com.zalmevel.maplocation.selectlocation.entity;

import com.zalmevel.maplocation.map.model.LatLng;

/**
 * Outcome of locating the device: success flag, coordinate and address, or an error message.
 */
public class LocationResult {

    private boolean success;
    private LatLng latLng;
    private String address;
    private String city;
    private String errMsg;

    public static LocationResult success(LatLng latLng, String address, String city) {
        LocationResult r = new LocationResult();
        r.success = true;
        r.latLng = latLng;
        r.address = address;
        r.city = city;
        return r;
    }

    /**
     * isSuccess stays false because success keeps its default value.
     */
    public static LocationResult failure(String errMsg) {
        LocationResult r = new LocationResult();
        r.errMsg = errMsg;
        return r;
    }

    public boolean isSuccess() {
        return success;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
