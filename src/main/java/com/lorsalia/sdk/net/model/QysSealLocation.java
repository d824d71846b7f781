/*
 * Holds a point reported after a seal use: the coordinate system as a name, latitude and
 * longitude, and an address, all fixed by the constructor. City, city code, district, province and
 * radius start null or zero and are filled in afterwards through their setters. toJsonString hands
 * the whole object to GsonUtil to be sent as JSON.
 */
package com.lorsalia.sdk.net.model;

import com.zalmevel.app.util.cache.GsonUtil;

import java.io.Serializable;

/**
 * A location reported after a seal use.
 */
public class QysSealLocation implements Serializable {

    /**
     * Stored as the enum constant's name, e.g. "GCJ02" for QysLocationType.GCJ02, so the JSON
     * carries a plain string; null when no type was given.
     */
    private String type;
    private double latitude;
    private double longitude;
    private String address;
    private String city;
    private String cityCode;
    private String district;
    private String province;
    /**
     * Stays 0 unless setRadius is called.
     */
    private float radius;

    public QysSealLocation(QysLocationType type, double latitude, double longitude, String address) {
        this.type = type == null ? null : type.name();
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public String getType() {
        return type;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public String toJsonString() {
        return GsonUtil.toJson(this);
    }
}
