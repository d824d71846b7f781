// Stand-in for the Tencent location SDK (com.tencent.map.geolocation, not in any public registry).
// A location fix; called members only.
package com.tencent.map.geolocation;

public interface TencentLocation {
    int ERROR_OK = 0;

    double getLatitude();

    double getLongitude();

    double getAltitude();

    String getCity();

    String getProvince();

    String getCityCode();

    String getDistrict();

    float getSpeed();

    float getAccuracy();

    String getAddress();

    String getName();
}
